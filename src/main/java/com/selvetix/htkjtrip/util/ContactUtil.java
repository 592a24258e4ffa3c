/*
 * Builds a contact list from the device address book and the SIM card through a ContentResolver,
 * and separately resolves one picked contact. getFormatContactMap calls getAllContactList, which
 * runs three passes in a fixed order over two shared maps: address-book phones, then SIM entries,
 * then emails. The name-and-number map decides whether a row becomes a new ContactBean. The id map
 * holds the beans that the email pass attaches addresses to. The final map groups bean strings by
 * sort key.
 */
package com.selvetix.htkjtrip.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.leoma.model.ContactBean;
import com.selvetix.htkjtrip.model.dto.Contact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ContactUtil {

    /**
     * Trims, then strips everything except digits, '+' and '|', so " 138-0013 8000 " becomes
     * "13800138000"; null or empty input is returned unchanged.
     */
    static private String formatPhoneNumber(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            return phone.trim().replaceAll("[^0-9|+]", "");// 只保留数字和+号
        } else {
            return phone;
        }
    }

    /**
     * Returns null when CorpEngine has no current activity, otherwise one bean per key left in the
     * id map. The email pass must run after both contact passes because it only updates beans that
     * already exist.
     */
    private static ContactBean[] getAllContactList() {
        HashMap mapNumberToName = new HashMap();
        HashMap mapIdToBean = new HashMap();
        ContactBean beans[] = null;
        Activity activity = CorpEngine.currentActivity();
        if (null != activity) {
            ContentResolver resolver = activity.getContentResolver();
            getPhoneContactList(mapNumberToName, mapIdToBean, resolver);
            getSimContactList(mapNumberToName, mapIdToBean, resolver);
            getEmail(mapIdToBean, resolver);
            Collection collection = mapIdToBean.values();
            beans = (ContactBean[]) collection.toArray(new ContactBean[collection.size()]);
        }
        return beans;
    }

    /**
     * Reads the display name and _ID from the first row the picked URI returns, then queries the
     * phone table for rows whose CONTACT_ID equals that _ID. Every non-empty number is kept as
     * read, without the isMobile filter or formatting the bulk passes apply; contactNumber ends as
     * the last number read and is only logged.
     */
    public static Contact getContactByUri(Uri uri) {
        Contact contact = new Contact();
        ArrayList<String> numbers = new ArrayList<String>();
        ContentResolver contentResolver = CorpConfig.appContext.getContentResolver();
        String contactName = "";
        String contactNumber = "";
        // 得到ContentProvider返回的结果集Cursor
        Cursor contactCursor = contentResolver.query(uri, null, null, null, null);
        contactCursor.moveToFirst();
        contactName = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract
                .Contacts.DISPLAY_NAME));
        String _id = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract
                .CommonDataKinds.Phone._ID));
        Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds
                .Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " " +
                "= " + _id, null, null);
        while (phoneCursor.moveToNext()) {
            contactNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract
                    .CommonDataKinds.Phone.NUMBER));
            if (!TextUtils.isEmpty(contactNumber)) {
                numbers.add(contactNumber);
            }
            CorpLog.e("onActivityResult", contactName);
            CorpLog.e("onActivityResult", contactNumber);
        }
        contact.setName(contactName);
        contact.setPhoneNumbers(numbers);
        return contact;
    }

    /**
     * Uses only rows whose trimmed email passes isEmails and whose contact id already has a bean,
     * so a contact with several valid addresses ends with the last one read. SIM beans sit under
     * "sim:"-prefixed keys, so this raw-id lookup does not reach them.
     */
    private static void getEmail(HashMap mapIdToBean, ContentResolver resolver) {
        String colums[] = {ContactsContract.CommonDataKinds.Email.CONTACT_ID, // 0 Contact ID
                ContactsContract.CommonDataKinds.Email.DATA                 // 1 Email
        };
        Cursor cursor;
        cursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, colums, null, null, null);
        try {
            while (cursor.moveToNext()) {
                String contactId = cursor.getString(cursor.getColumnIndex(colums[0])).trim();
                String email = cursor.getString(cursor.getColumnIndex(colums[1]));
                if (email != null) {
                    email = email.trim();
                }
                if (email != null && !TextUtils.isEmpty(email) && isEmails(email)) {
                    ContactBean contactBean = (ContactBean) mapIdToBean.get(contactId);
                    if (contactBean != null) {
                        contactBean.setEmail(email);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Sorts with AppUtils.SortContactListComparator, then walks the beans remembering the last
     * sort key: a bean with the same key as the one before is appended to that key's builder,
     * otherwise a new builder starts. Each entry is bean.toString() followed by "♂" as a
     * separator. Grouping relies on the sort placing equal keys together, since a key met again
     * later would replace its earlier builder. The LinkedHashMap keeps keys in sorted order, and
     * no contacts or no activity gives an empty map.
     */
    public static Map<String, StringBuilder> getFormatContactMap() {
        String lastSortKey = "";
        Map<String, StringBuilder> contactMap = new LinkedHashMap<>();
        ContactBean[] contactBeenArray = getAllContactList();
        if (null != contactBeenArray && contactBeenArray.length != 0) {
            Arrays.sort(contactBeenArray, new AppUtils.SortContactListComparator());
            for (ContactBean bean : contactBeenArray) {
                if (TextUtils.equals(lastSortKey, bean.getSortKey())) {
                    contactMap.get(lastSortKey).append(bean.toString() + "♂");
                } else {
                    lastSortKey = bean.getSortKey();
                    contactMap.put(lastSortKey, new StringBuilder(bean.toString() + "♂"));
                }
            }
        }
        return contactMap;
    }

    /**
     * Rows with an empty number or one failing isMobile are skipped before the other columns are
     * read.
     */
    private static void getPhoneContactList(HashMap mapNumberToName, HashMap mapIdToBean, ContentResolver resolver) {
        String colums[] = {ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,    /*0*/
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, /*1*/
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,   /*2*/
                ContactsContract.CommonDataKinds.Phone.NUMBER        /*3*/
        };
        Cursor cursor;

        cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, colums, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String phoneNumber = cursor.getString(cursor.getColumnIndex(colums[3])).trim();

                        // 没有号码
                        if (TextUtils.isEmpty(phoneNumber) || !isMobile(phoneNumber)) {
                            continue;
                        }
                        String id = cursor.getString(cursor.getColumnIndexOrThrow(colums[0])).trim();
                        String displayName = cursor.getString(cursor.getColumnIndexOrThrow(colums[1])).trim();
                        String contactId = cursor.getString(cursor.getColumnIndexOrThrow(colums[2])).trim();

                        // Numbers are normalised before keying, so "138 0013 8000" and
                        // "138-0013-8000" under the same name give the same key.
                        phoneNumber = formatPhoneNumber(phoneNumber).trim();
                        // HashMap.put returns the previous value, so null means this
                        // name-and-number key was new and a bean is made. Beans are keyed by
                        // CONTACT_ID, so a contact with two accepted numbers keeps only the bean
                        // for the last one.
                        if ((String) mapNumberToName.put(new MapKey(displayName, phoneNumber), displayName) == null) {
                            ContactBean bean = new ContactBean();
                            // The bean id is the LOOKUP_KEY, while the map key is the CONTACT_ID.
                            bean.setId(id);
                            bean.setName(displayName);
                            bean.setNumber(phoneNumber);
                            bean.setSortKey(PinyinUtils.getPinYinHeadChar(displayName));
                            mapIdToBean.put(contactId, bean);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Reads SIM rows by column position, in the order of colums: name, number, emails, _id.
     */
    private static void getSimContactList(HashMap mapNumberToName, HashMap mapIdToBean, ContentResolver resolver) {
        String colums[] = {"name",     /*0*/
                "number",   /*1*/
                "emails",   /*2*/
                "_id"       /*3*/
        };
        Cursor cursor = null;
        try {
            String URI_ICC = "content://icc/adn";
            cursor = resolver.query(Uri.parse(URI_ICC), colums, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String phoneNumber = cursor.getString(1).trim();

                        // 没有号码
                        if (TextUtils.isEmpty(phoneNumber) || !isMobile(phoneNumber)) {
                            continue;
                        }
                        String displayName = cursor.getString(0).trim();
                        String email = cursor.getString(2);
                        if (email != null) {
                            email = email.trim();
                        }
                        String contactId = cursor.getString(3).trim();

                        phoneNumber = formatPhoneNumber(phoneNumber).trim();
                        // The shared name-and-number map means a SIM row whose key equals one from
                        // the address-book pass adds no bean.
                        if ((String) mapNumberToName.put(new MapKey(displayName, phoneNumber), displayName) == null) {
                            ContactBean bean = new ContactBean();
                            bean.setName(displayName);
                            bean.setNumber(phoneNumber);
                            // The email comes from the SIM row itself, since the later email pass
                            // only looks up unprefixed ids.
                            bean.setEmail(email);
                            bean.setSortKey(PinyinUtils.getPinYinHeadChar(displayName));
                            mapIdToBean.put("sim:" + contactId, bean);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static boolean isEmails(String email) {
        if (TextUtils.isEmpty(email))
            return false;
        return Pattern.compile("^[_\\.\\w-]+@([\\w_\\.-]+)\\.[a-zA-Z]{2,4}[\\s]*([,|;][\\s\\S]*)?$").matcher(email)
                .matches();
    }

    /**
     * Example: "+86 138-0013-8000" passes the character check, becomes "+8613800138000", and
     * matches +86 then 1, a digit 3 to 9 and nine more digits. Without the +86 prefix only length
     * counts: "010-1234" becomes "0101234", seven characters, and passes; under seven or over
     * twenty fails.
     */
    private static boolean isMobile(String phone) {
        if (TextUtils.equals(phone, ""))
            return false;
        // 除掉数字、空格、-、+ 以外的字符（不包括字母）
        if (!Pattern.compile("^[0-9|\\s|\\-|+]*$").matcher(phone).matches()) {
            return false;
        }
        phone = phone.replaceAll("[^0-9|+]", "");// 只保留数字和+号
        boolean b;
        if (phone.startsWith("+86")) {
            b = Pattern.compile("^(\\+86|86|0)?[1][3-9][0-9]{9}$").matcher(phone).matches();
        } else {
            b = phone.length() >= 7 && phone.length() <= 20;
        }
        return b;
    }
}
