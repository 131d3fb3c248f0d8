/*
 * Sign-in state lives only in Settings.Variable.account: any non-empty value means signed in, and
 * logout sets it to null.
 */
package com.lorvezo.vpn.service;

import com.lorvezo.vpn.Settings;
import com.lorvezo.vpn.utils.StringUtil;

/**
 * The signed-in account.
 */
public class AuthenService {
    public static boolean isLogined() {
        return StringUtil.notEmpty(Settings.Variable.account);
    }

    public static void logout() {
        Settings.Variable.account = null;
    }
}
