/*
 * Returns the name of the first "com.google" account visible to the current Unity activity, null
 * when none exists and "" when the lookup throws.
 */
package com.renririo.android.core;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.unity3d.player.UnityPlayer;

public class UserEmailFetcher
{
    private static Account getAccount(final AccountManager accountManager)
    {
        // Only the first entry is used, in the order AccountManager returns them.
        final Account[] accounts = accountManager.getAccountsByType("com.google");
        if (accounts.length > 0)
        {
            return accounts[0];
        }

        return null;
    }

    static String getEmail()
    {
        try
        {
            final AccountManager accountManager = AccountManager.get(UnityPlayer.currentActivity);
            final Account account = getAccount(accountManager);

            if (account == null)
            {
                return null;
            }
            else
            {
                return account.name;
            }
        }
        catch (Exception e)
        {
            return "";
        }
    }
}
