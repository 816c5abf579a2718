/*
 * Plain mutable holder in which only getPhoneNumber has logic: it picks among the stored phones by
 * preferredIndex.
 */
package app.widget;

import android.util.Log;

import java.util.ArrayList;

/**
 * A contact's id, name, nickname, photo URI and phone list, plus which phone is preferred.
 */
public class ContactInfo {
    private  String id;
    private  String name;
    private  String photoUri;
    private  int preferredIndex = 0;
    /**
     * Defaults to empty rather than null, so getNickname returns a non-null value until it is set
     * to something else.
     */
    private  String nickname = "";
    private  boolean autoSelect = false;
    private ArrayList<String> phoneNumbers = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setPreferredIndex(int preferred) {
        Log.i("Contact", "setted prefered is " + preferred);
        this.preferredIndex = preferred;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Copies the strings into a new list, so later changes to the caller's list do not reach this
     * contact.
     */
    public void setPhoneNumbers(ArrayList<String> phones){
        phoneNumbers = new ArrayList<>();
        for (String phone:phones) {
            phoneNumbers.add(new String(phone));
        }
    }

    /**
     * Only stores the flag and always returns true.
     */
    public boolean setAutoSelect(boolean value){
        autoSelect = value;

        return true;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean hasMultiplePhones(){
        return phoneNumbers.size()>1;
    }

    public String getNickname() {
        return nickname;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public int getPreferredIndex() {
        return preferredIndex;
    }

    /**
     * With two or more phones the preferred index picks one; for example, index 1 of [a, b] gives
     * b. A single phone is returned whatever the index, and no phones gives null.
     */
    public String getPhoneNumber() {
        if (phoneNumbers.size() > 1) {
            return phoneNumbers.get(preferredIndex);
        }
        else if (!phoneNumbers.isEmpty()){
            return phoneNumbers.get(0);
        }

        return null;
    }

    public ArrayList<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public boolean isAutoSelect() {
        return autoSelect;
    }

}
