package com.google.android.gms.oss.licenses.license;

public final class R {
}
