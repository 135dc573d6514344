/*
 * Holds the signed-in user's profile as a serializable bean. The avatar sits in a nested
 * AvatarUrl, and thirdAccount lists the linked sign-in providers. avatarUrl() gives callers the
 * small avatar URL without a null check on the nested object. toString dumps every getter-backed
 * field as JSON through fastjson.
 */
package me.welvelor.hekrsdk.bean;

import com.alibaba.fastjson.JSON;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's profile. thirdAccount names the linked sign-in providers (QQ, WECHAT, SINA, TWITTER, FACEBOOK, GOOGLE).
 */
public class ProfileBean implements Serializable {

    private String uid;
    private String phoneNumber;
    private String email;
    private String lastName;
    /**
     * Age is kept as a String exactly as given and is never parsed.
     */
    private String age;
    private String gender;
    private AvatarUrl avatarUrl;
    /**
     * Starts as an empty list, so getThirdAccount returns non-null unless setThirdAccount is
     * passed null.
     */
    private List<String> thirdAccount = new ArrayList<>();

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public AvatarUrl getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(AvatarUrl avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public List<String> getThirdAccount() {
        return thirdAccount;
    }

    public void setThirdAccount(List<String> thirdAccount) {
        this.thirdAccount = thirdAccount;
    }

    /**
     * The small avatar's URL, or null.
     */
    public String avatarUrl() {
        // When the nested avatar is absent this returns null instead of throwing. Otherwise it
        // returns the small URL, which may itself be null.
        return avatarUrl == null ? null : avatarUrl.getSmall();
    }

    @Override
    public String toString() {
        // The output is the class name followed by a JSON object, like ProfileBean{"email":...}.
        // It includes the phone number and email.
        return "ProfileBean" + JSON.toJSONString(this);
    }

    /**
     * The avatar's URLs.
     */
    public static class AvatarUrl implements Serializable {

        private String small;

        public String getSmall() {
            return small;
        }

        public void setSmall(String small) {
            this.small = small;
        }
    }
}
