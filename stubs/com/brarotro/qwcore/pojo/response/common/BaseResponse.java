// Stand-in for com.brarotro.qwcore.pojo.response.common.BaseResponse of the core SDK (not available
// here): every reply carries status "success" or "failure" and a message.
package com.brarotro.qwcore.pojo.response.common;

public class BaseResponse {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{status=" + status + ", message=" + message + "}";
    }
}
