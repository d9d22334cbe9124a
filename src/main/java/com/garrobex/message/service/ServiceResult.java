/*
 * Carries a numeric response code and an optional message across a parcel, written and read in the
 * same int-then-string order.
 */
package com.garrobex.message.service;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceResult implements Parcelable {
    /**
     * A new instance starts with code 0, which is RESPONSE_OK, until a code is set.
     */
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_PENDING = 1;
    public static final int RESPONSE_ERROR = 2;
    public static final int RESPONSE_FAILED = 3;

    private int responseCode;
    private String responseMessage;


    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Sets the response code.
     *
     * @param responseCode one of the RESPONSE_* codes
     */
    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }


    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any change to this order must be mirrored in readFromParcel, or the code and message will be
     * misread.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(responseCode);
        out.writeString(responseMessage);
    }


    public ServiceResult() {
    }

    public ServiceResult(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Public so that an existing instance can be refilled in place rather than replaced.
     */
    public void readFromParcel(Parcel in) {
        responseCode = in.readInt();
        responseMessage = in.readString();
    }

    public static final Creator<ServiceResult> CREATOR = new Creator<ServiceResult>() {
        @Override
        public ServiceResult[] newArray(int size)
        {
            return new ServiceResult[size];
        }

        @Override
        public ServiceResult createFromParcel(Parcel in)
        {
            return new ServiceResult(in);
        }
    };
}
