package com.garrobex.devicerestrictions;

public final class R {
}
