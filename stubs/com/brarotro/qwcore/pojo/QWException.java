// Stand-in for com.brarotro.qwcore.pojo.QWException of the core SDK (not available here): the checked
// exception every QWSDK call throws where a real client would (no connectivity, no request).
package com.brarotro.qwcore.pojo;

public class QWException extends Exception {

    public QWException(String message) {
        super(message);
    }
}
