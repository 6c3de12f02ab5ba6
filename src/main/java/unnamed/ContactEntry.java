package unnamed;

import android.net.Uri;

/**
 * The Contact as the guardian, fitness and TAY screens hold it. An entry made from another one (the
 * copy sent in a guardian invite) has no key and keeps that contact's photo URI instead.
 */
public class ContactEntry extends Contact {

    private String photoUri;

    public ContactEntry(String key, String name, String phoneNumber, long id) {
        super(key, name, phoneNumber, id);
    }

    public ContactEntry(long id, String name, String phoneNumber, Uri photoUri) {
        super(null, name, phoneNumber, id);
        this.photoUri = photoUri.toString();
    }

    @Override
    public Uri getPhotoUri() {
        return photoUri != null ? Uri.parse(photoUri) : super.getPhotoUri();
    }
}
