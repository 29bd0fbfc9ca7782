package magic;

/** Work that waits for an install in the container: 0 a launch, 1 a data install. */
public abstract class InstallTask {
    public abstract int getType();
}
