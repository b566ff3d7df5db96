package com.lornenor.app.core.data;

public final class R {
    private R() {
    }
}
