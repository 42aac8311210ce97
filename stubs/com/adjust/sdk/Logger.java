// Stand-in for the Adjust SDK's logger (attribution service); only passed along.
package com.adjust.sdk;

public class Logger {
}
