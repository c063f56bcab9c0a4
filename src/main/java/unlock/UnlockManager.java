package unlock;

/**
 * Unlock switches that bypass the normal locks. Nothing in this app turns them on: there is no
 * purchase and no editor unlock.
 */
public class UnlockManager {
    private static UnlockManager instance;

    /** Every locked scroll item counts as unlocked. */
    public final boolean unlockAll = false;
    /** BrickBreaker shows its level editor and reads levels from the desktop jar. */
    public final boolean editorUnlocked = false;

    public static UnlockManager get() {
        if (instance == null)
            instance = new UnlockManager();
        return instance;
    }
}
