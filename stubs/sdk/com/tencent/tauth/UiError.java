package com.tencent.tauth;

/** Stand-in for the QQ open SDK's UiError (not served): ShareQQ reads nothing from it. */
public class UiError {
}
