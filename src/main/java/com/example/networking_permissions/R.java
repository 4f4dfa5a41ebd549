package com.example.networking_permissions;

public final class R {
    private R() {}
}
