package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's UiError. The stand-in Tencent never fails, so it carries nothing.
 */
public class UiError {
}
