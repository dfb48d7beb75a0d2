package com.cybezo.base.dialog.toast;

public enum ToastType {
    info,
    success,
    warning,
    error
}
