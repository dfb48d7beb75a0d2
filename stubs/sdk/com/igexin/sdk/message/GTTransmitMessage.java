package com.igexin.sdk.message;

/**
 * Stand-in for the Getui push SDK's passthrough message: the pushed bytes and the client id.
 */
public class GTTransmitMessage {
    private final byte[] payload;
    private final String clientId;

    public GTTransmitMessage(byte[] payload, String clientId) {
        this.payload = payload;
        this.clientId = clientId;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getClientId() {
        return clientId;
    }
}
