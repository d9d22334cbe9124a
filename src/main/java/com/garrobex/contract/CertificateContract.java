/*
 * Defines the certificate provider's authority, its table and import URIs, and the column names
 * for certificate, status and import data. Each table URI is the provider root plus one path
 * segment, and the nested enum gives certificate sources fixed integer codes for storage.
 */
package com.garrobex.contract;

import android.net.Uri;
import android.provider.BaseColumns;

public final class CertificateContract {
	public static final String AUTHORITY = "com.garrobex.cert.provider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	/**
	 * Reading SYNC_TYPE before its declaration works because it is a compile-time constant, so
	 * this URI ends in "/Sync".
	 */
	public static final Uri SYNC_URI = Uri.parse(CONTENT_URI + "/" + CertificateContract.SYNC_TYPE);
	public static final String SYNC_TYPE = "Sync";

	/**
	 * Built the same way as SYNC_URI and ends in "/SyncError".
	 */
	public static final Uri SYNC_ERROR_URI = Uri.parse(CONTENT_URI + "/" + CertificateContract.SYNC_ERROR);
	public static final String SYNC_ERROR = "SyncError";

	public static final String CERTIFICATE_DETAILS_CATEGORY = "com.garrobex.intent.category.CERTIFICATE_DETAILS";

	public static final String NOTIFIER_AUTHORITY = "com.garrobex.cert.notifier";

	private CertificateContract() {
		// prevent instantiation of this utility class
	}

	/**
	 * Import uses the same cert_status, email, response_status, certificate and origin names as
	 * the other tables, under its own "/Import" path.
	 */
	public interface ImportColumns {
		public static final String NAME = "Import";
		public static final Uri CONTENT_URI = Uri.parse(CertificateContract.CONTENT_URI + "/" + NAME); // $NON-NLS-1$

		public static final String CERT_STATUS = "cert_status";
		public static final String EMAIL = "email";
		public static final String RESPONSE_STATUS = "response_status";
		public static final String CERTIFICATE = "certificate";
		public static final String ORIGIN = "origin";

	}

	public interface CertificateColumns extends BaseColumns {
		public static final String TABLE_NAME = "Certificates";
		public static final Uri CONTENT_URI = Uri.parse(CertificateContract.CONTENT_URI + "/" + TABLE_NAME); // $NON-NLS-1$
		public static final String EMAIL = "email";
		public static final String DESCRIPTION = "description";
		public static final String CERTIFICATE = "certificate";
		public static final String ORIGIN = "origin";
		public static final String ISSUED_DATE = "issued_date";
		public static final String EXPIRY_DATE = "expiry_date";
		public static final String SHA256 = "sha256";
		public static final String SHA1 = "sha1";
		public static final String MD5 = "md5";
		public static final String ISSUER_AND_SERIAL_NUMBER = "issuer_and_serial_number";
		public static final String SUBJECT_KEY = "subject_key";
		/**
		 * Maps to the column named "default2"; use the constant rather than typing the name.
		 */
		public static final String IS_DEFAULT = "default2";
		public static final String TIMESTAMP = "timestamp";

		/**
		 * Codes start at 1, so LDAP.getValue() is 3 while LDAP.ordinal() is 2; store getValue() so
		 * that reordering the constants does not change saved codes.
		 */
		public enum CertificateSourceType {
			FILE(1), EXCHANGE(2), LDAP(3);

			private CertificateSourceType(int value) {
				mValue = value;
			}

			public int getValue() {
				return mValue;
			}

			private final int mValue;
		}
	}

	public interface CertificateStatusColumns extends BaseColumns {
		public static final String TABLE_NAME = "Status";
		public static final Uri CONTENT_URI = Uri.parse(CertificateContract.CONTENT_URI + "/" + TABLE_NAME); // $NON-NLS-1$
		public static final String EMAIL = "email";
		public static final String CERT_STATUS = "cert_status";
		public static final String RESPONSE_STATUS = "response_status";
		public static final String TIMESTAMP = "timestamp";
		public static final String CERT_ID = "cert_id";
	}

}
