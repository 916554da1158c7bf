package com.dormelin.utils;

/**
 * One image parsed out of an alarm media buffer by the native codec.
 */
public class MrNativeAlarmImage {
}
