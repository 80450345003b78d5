package unnamed;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

public class ContactIntents {

    /**
     * This opens the contacts app's insert screen prefilled with the given values. It does not
     * save the contact itself; the user confirms it there.
     */
    public static void insertContact(Context context, String name, String data, String postal, String email, String phone) {
        // Creates a new Intent to insert a contact
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        // Sets the MIME type to match the Contacts Provider
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

        /*
         * Inserts new data into the Intent. This data is passed to the
         * contacts app's Insert screen
         */
        // Inserts a name
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name)
                // Inserts the free-form data as a note
                .putExtra(ContactsContract.Intents.Insert.NOTES, data)
                // Inserts an address
                .putExtra(ContactsContract.Intents.Insert.POSTAL, postal)
                // Inserts an email address
                .putExtra(ContactsContract.Intents.Insert.EMAIL, email)
                // Inserts a phone number
                .putExtra(ContactsContract.Intents.Insert.PHONE, phone)
        // Phone, email and postal address are all stored as work entries
        .putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
        .putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
        .putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);

        // This throws ActivityNotFoundException if no app handles the insert action. A
        // non-Activity context also needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        context.startActivity(intent);
    }


}
