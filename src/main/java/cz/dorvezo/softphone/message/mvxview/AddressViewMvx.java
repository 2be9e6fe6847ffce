package cz.dorvezo.softphone.message.mvxview;

import cz.dorvezo.common.viewmvx.ObservableViewMvx;

import java.util.List;

/**
 * The recipients field: numbers typed or picked from the contacts' suggestions.
 */
public interface AddressViewMvx extends ObservableViewMvx<AddressViewMvx.Listener> {
    interface Listener {
        /** The shown recipients were clicked. */
        void onAddressClicked();
    }

    /**
     * Adds the number (shown with the name unless that is null); a null or empty number adds nothing.
     */
    void addNumberToRecipientsList(String number, String name);

    /**
     * @return the recipients' numbers in the order added
     */
    List<String> getRecipientsList();

    /**
     * @param id the view that takes the focus below the input
     */
    void setNextFocusDown(int id);
}
