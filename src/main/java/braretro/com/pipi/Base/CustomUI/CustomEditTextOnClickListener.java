/*
 * Callback interface with a single no-argument method, invoked on a custom click.
 */
package braretro.com.pipi.Base.CustomUI;

public interface CustomEditTextOnClickListener {
    public void onCustomClickListerner();
}
