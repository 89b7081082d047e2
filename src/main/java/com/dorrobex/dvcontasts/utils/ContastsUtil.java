/*
 * Reads a contact's photo through the contacts provider and decodes it into a Bitmap.
 */
package com.dorrobex.dvcontasts.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract.Contacts;

import java.io.IOException;
import java.io.InputStream;

public class ContastsUtil {

    /**
     * The contact's photo from the contacts provider, or null when it has none.
     */
    public static Bitmap getPhoto(ContentResolver resolver, String contactId) {
        // Long.parseLong throws NumberFormatException when contactId is not a decimal number. The
        // photo is looked up under the contact's URI with that id appended.
        InputStream in = Contacts.openContactPhotoInputStream(resolver,
                ContentUris.withAppendedId(Contacts.CONTENT_URI, Long.parseLong(contactId)));
        if (in == null) {
            return null;
        }
        // The stream is closed whether decoding returns or throws. A failed close is only printed,
        // so the decoded Bitmap, or null from decodeStream on unreadable data, is still returned.
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
