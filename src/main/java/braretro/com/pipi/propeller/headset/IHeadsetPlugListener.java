package braretro.com.pipi.propeller.headset;

/**
 * HeadsetPlugManager holds implementations only weakly, so the implementer must keep its own
 * reference.
 */
public interface IHeadsetPlugListener {
    /**
     * Called on the receiver's (main) thread; extraData is empty.
     */
    void notifyHeadsetPlugged(boolean plugged, Object... extraData);
}
