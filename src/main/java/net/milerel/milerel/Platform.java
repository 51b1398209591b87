package net.milerel.milerel;

// Platform-specific implementation details abstracted into this class.

public class Platform
{
    public String storageName;

    public String language;

    /**
     * Both window methods do nothing here.
     */
    public void toFront() {}

    public void toBack() {}
}
