package cz.dorvezo.softphone.content;

import cz.dorvezo.content.GuiContext;

/**
 * The softphone's settings.
 */
public class SoftphoneGuiContext extends GuiContext {
    private static SoftphoneGuiContext sInstance;

    public final Setting<Boolean> recordAllCalls = new Setting<>("recordAllCalls", false);
    /** "none", "sms", or another mode in which the SDK sends the invitations itself */
    public final Setting<String> invitationMode = new Setting<>("invitationMode", "sms");

    public static SoftphoneGuiContext instance() {
        if (sInstance == null) {
            sInstance = new SoftphoneGuiContext();
        }
        return sInstance;
    }
}
