/*
 * Lets TabPagerAdapter read and set each page's label, state, icon and title.
 */
package app.localization;

public interface OtpView {

    String getLabel();

    void setLabel(String label);
    void setState(int state);
    void setIconRes(int iconRes);
    void setTitle(String title);
    int getState();
}
