package com.lornenor.app.core.common;

public final class R {
    private R() {
    }
}
