/*
 * Loads the device contact list on a background AsyncTask and hands it to a ContactsCallback on
 * the main thread. loadContacts starts a ContactsTask, whose doInBackground runs queryContacts,
 * and onPostExecute passes the result to the listener field. That call has no null check, so
 * setListener must be called before the task completes. Each call to loadContacts starts a new
 * task, so the listener can receive several lists.
 */
package com.obsavia.myf2.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.obsavia.myf2.fillbaseinfo.bean.ContactsBean;

import java.util.ArrayList;
import java.util.List;

public class ContactsLoader {

    public ContactsCallback listener;

    /**
     * 回调接口
     */
    public interface ContactsCallback {
        void onContactsLoaded(List<ContactsBean> contactsBeanList);
    }

    /**
     * 异步读取通讯录列表
     */
    class ContactsTask extends AsyncTask<String, Integer, List<ContactsBean>> {

        /**
         * Used only to reach the content resolver for the queries run in doInBackground.
         */
        private Context context;

        public ContactsTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<ContactsBean> contacts) {
            super.onPostExecute(contacts);
            // Runs on the main thread after doInBackground returns. The list is never null here,
            // because queryContacts always returns the list it created.
            listener.onContactsLoaded(contacts);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected List<ContactsBean> doInBackground(String... params) {
            return queryContacts(context);
        }
    }

    public void setListener(ContactsCallback listener) {
        this.listener = listener;
    }

    public void loadContacts(Context context) {
        ContactsTask task = new ContactsTask(context);
        task.execute("");
    }

    /**
     * 读取通讯录列表
     */
    private List<ContactsBean> queryContacts(Context context) {
        // Holds one ContactsBean per phone number rather than per contact, so a contact with two
        // numbers yields two beans sharing the same name.
        List<ContactsBean> cbList = new ArrayList<>();
        Cursor contactCursor = null;
        try {
            contactCursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null,null);
            if (contactCursor.moveToFirst()) {
                int contactIdIndex = contactCursor.getColumnIndex(ContactsContract.Contacts._ID);
                int nameIndex = contactCursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                do {
                    String contactId = contactCursor.getString(contactIdIndex);
                    String name = contactCursor.getString(nameIndex);
                    // Contacts whose HAS_PHONE_NUMBER is 0 are skipped without a second query.
                    int phoneCount = contactCursor.getInt(contactCursor.getColumnIndex(ContactsContract.PhoneLookup.HAS_PHONE_NUMBER));
                    if (phoneCount > 0) {
                        // A second query per contact fetches its phone rows, filtered by
                        // CONTACT_ID equal to the id read above.
                        Cursor phoneCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                        if (phoneCursor.moveToFirst()) {
                            int indexPhoneNumber = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            do {
                                String phoneNumber = phoneCursor.getString(indexPhoneNumber);
                                ContactsBean contactVo = new ContactsBean();
                                contactVo.setName(name);
                                contactVo.setMobile(phoneNumber);
                                cbList.add(contactVo);
                            } while (phoneCursor.moveToNext());
                        }
                        if (phoneCursor != null && !phoneCursor.isClosed())
                            phoneCursor.close();
                    }
                } while (contactCursor.moveToNext());
            } else {
                // When the contacts query returns no rows, the list holds one placeholder bean
                // instead of being empty.
                ContactsBean contactVo = new ContactsBean();
                contactVo.setName("Your Phone");
                contactVo.setMobile("Have No Contacts.");
                cbList.add(contactVo);
            }
        } catch (Exception e) {
            // Any exception is swallowed here, including one caused by a null cursor from the
            // query. The caller then gets whatever beans were added before the failure, possibly
            // none.
            e.printStackTrace();
        } finally {
            // Closes the outer cursor on every path; each inner phone cursor is closed right after
            // its rows are read.
            if (contactCursor != null) contactCursor.close();
        }
        return cbList;
    }


}
