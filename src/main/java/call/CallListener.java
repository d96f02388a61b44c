package call;

/**
 * Told by PhoneService when the date changes.
 */
public interface CallListener {

    void onDateChanged();
}
