package com.jalrirel.expatguide.android.utils;

/**
 * The app logs through the network library's Logger, which CustomApplication switches on.
 */
public class Logger extends dk.brarono.library.network.utils.Logger {
}
