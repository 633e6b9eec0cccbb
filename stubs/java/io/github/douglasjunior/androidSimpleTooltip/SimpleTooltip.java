// Stand-in for SimpleTooltip (io.github.douglasjunior, not on Maven Central): the app only declares one and dismisses it.
package io.github.douglasjunior.androidSimpleTooltip;

public class SimpleTooltip {

    /**
     * Nothing is shown by this stand-in, so there is nothing to hide.
     */
    public void dismiss() {
    }
}
