/*
 * Holds a password and account policy as flat fields: length limits, expiry, retry and lock
 * values, reset channels, session lifetimes, a default password and an admin contact. Every
 * setting is an int or a String, with no booleans, so fields named enable are numbers the caller
 * compares. Only the default constructor exists, so ints start at 0 and Strings at null, and no
 * setter checks a value or relates one field to another.
 */
package com.alvoria.phone.model;

public class PasswordRule {

    /**
     * An int rather than a boolean; what a nonzero value means is decided by the caller, and 0 is
     * also what an unset field reads as.
     */
    private int account_auto_lock;

    private String admin_contact;

    /**
     * Stored and returned as a plain String, with no masking in this class.
     */
    private String default_pwd;

    private int forget_pwd_enable;

    private String id;

    private int is_forced_change_pwd;

    /**
     * lock_time carries no unit here; the number is stored and returned as given.
     */
    private int lock_time;

    private String login_type;

    private int loginname_repeat_enable;

    /**
     * No range check applies, so a negative length is stored as given.
     */
    private int loginname_repeat_length;

    private int pwd_complex;

    private int pwd_expiry_date;

    private int pwd_expiry_enable;

    /**
     * pwd_max and pwd_min have independent setters; nothing stops pwd_min from exceeding pwd_max,
     * for example min 12 with max 8, so a caller enforcing both must check the pair.
     */
    private int pwd_max;

    private int pwd_min;

    private int pwd_reset_useadmin;

    private int pwd_reset_usemail;

    private int pwd_reset_usesms;

    private int repeat_login_enable;

    /**
     * retry_count and lock_time are separate values; this class does not count attempts or apply
     * any lock itself.
     */
    private int retry_count;

    /**
     * Both session lifetimes are Strings, unlike the int limits around them, so a caller needing a
     * number must parse them and handle null or non-numeric text.
     */
    private String session_ttl_m;

    private String session_ttl_pc;

    /**
     * vcode_enable takes the same int form as the other enable fields.
     */
    private int vcode_enable;

    public int getAccount_auto_lock() {
        return account_auto_lock;
    }

    public String getAdmin_contact() {
        return admin_contact;
    }

    public String getDefault_pwd() {
        return default_pwd;
    }

    public int getForget_pwd_enable() {
        return forget_pwd_enable;
    }

    public String getId() {
        return id;
    }

    public int getIs_forced_change_pwd() {
        return is_forced_change_pwd;
    }

    public int getLock_time() {
        return lock_time;
    }

    public String getLogin_type() {
        return login_type;
    }

    public int getLoginname_repeat_enable() {
        return loginname_repeat_enable;
    }

    public int getLoginname_repeat_length() {
        return loginname_repeat_length;
    }

    public int getPwd_complex() {
        return pwd_complex;
    }

    public int getPwd_expiry_date() {
        return pwd_expiry_date;
    }

    public int getPwd_expiry_enable() {
        return pwd_expiry_enable;
    }

    public int getPwd_max() {
        return pwd_max;
    }

    public int getPwd_min() {
        return pwd_min;
    }

    public int getPwd_reset_useadmin() {
        return pwd_reset_useadmin;
    }

    public int getPwd_reset_usemail() {
        return pwd_reset_usemail;
    }

    public int getPwd_reset_usesms() {
        return pwd_reset_usesms;
    }

    public int getRepeat_login_enable() {
        return repeat_login_enable;
    }

    public int getRetry_count() {
        return retry_count;
    }

    public String getSession_ttl_m() {
        return session_ttl_m;
    }

    public String getSession_ttl_pc() {
        return session_ttl_pc;
    }

    public int getVcode_enable() {
        return vcode_enable;
    }

    public void setAccount_auto_lock(int account_auto_lock) {
        this.account_auto_lock = account_auto_lock;
    }

    public void setAdmin_contact(String admin_contact) {
        this.admin_contact = admin_contact;
    }

    public void setDefault_pwd(String default_pwd) {
        this.default_pwd = default_pwd;
    }

    public void setForget_pwd_enable(int forget_pwd_enable) {
        this.forget_pwd_enable = forget_pwd_enable;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_forced_change_pwd(int is_forced_change_pwd) {
        this.is_forced_change_pwd = is_forced_change_pwd;
    }

    public void setLock_time(int lock_time) {
        this.lock_time = lock_time;
    }

    public void setLogin_type(String login_type) {
        this.login_type = login_type;
    }

    public void setLoginname_repeat_enable(int loginname_repeat_enable) {
        this.loginname_repeat_enable = loginname_repeat_enable;
    }

    public void setLoginname_repeat_length(int loginname_repeat_length) {
        this.loginname_repeat_length = loginname_repeat_length;
    }

    public void setPwd_complex(int pwd_complex) {
        this.pwd_complex = pwd_complex;
    }

    public void setPwd_expiry_date(int pwd_expiry_date) {
        this.pwd_expiry_date = pwd_expiry_date;
    }

    public void setPwd_expiry_enable(int pwd_expiry_enable) {
        this.pwd_expiry_enable = pwd_expiry_enable;
    }

    public void setPwd_max(int pwd_max) {
        this.pwd_max = pwd_max;
    }

    public void setPwd_min(int pwd_min) {
        this.pwd_min = pwd_min;
    }

    public void setPwd_reset_useadmin(int pwd_reset_useadmin) {
        this.pwd_reset_useadmin = pwd_reset_useadmin;
    }

    public void setPwd_reset_usemail(int pwd_reset_usemail) {
        this.pwd_reset_usemail = pwd_reset_usemail;
    }

    public void setPwd_reset_usesms(int pwd_reset_usesms) {
        this.pwd_reset_usesms = pwd_reset_usesms;
    }

    public void setRepeat_login_enable(int repeat_login_enable) {
        this.repeat_login_enable = repeat_login_enable;
    }

    public void setRetry_count(int retry_count) {
        this.retry_count = retry_count;
    }

    public void setSession_ttl_m(String session_ttl_m) {
        this.session_ttl_m = session_ttl_m;
    }

    public void setSession_ttl_pc(String session_ttl_pc) {
        this.session_ttl_pc = session_ttl_pc;
    }

    public void setVcode_enable(int vcode_enable) {
        this.vcode_enable = vcode_enable;
    }
}
