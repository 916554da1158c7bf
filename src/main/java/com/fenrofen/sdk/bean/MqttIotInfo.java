/*
 * Serializable holder of the account's MQTT settings, returned by
 * UserRequestManager.getMqttIotInfo through FenrofenUser. The fields form two groups: a plain
 * broker (clientId, host, port, iotId, iotToken, subTopic) and AWS IoT (awsClientId, awsSubTopic,
 * endpoint, cognitoPoolId, cognitoRegion, iotPolicyName). There are only getters and setters, plus
 * a clone that copies field by field.
 */
package com.fenrofen.sdk.bean;

import java.io.Serializable;

/**
 * Settings of the account's MQTT link: broker, credentials and topic, and the AWS IoT ones.
 */
public class MqttIotInfo implements Serializable, Cloneable {
    private String clientId;
    private String host;
    /**
     * Kept as text, so callers parse it before use.
     */
    private String port;
    /**
     * iotId and iotToken are the credentials presented to the plain broker.
     */
    private String iotId;
    private String iotToken;
    private String subTopic;
    /**
     * Start of the AWS IoT group; these fields stay null unless the reply that fills this object
     * carries them.
     */
    private String awsClientId;
    private String awsSubTopic;
    private String endpoint;
    private String cognitoPoolId;
    private String cognitoRegion;
    private String iotPolicyName;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getIotToken() {
        return iotToken;
    }

    public void setIotToken(String iotToken) {
        this.iotToken = iotToken;
    }

    public String getSubTopic() {
        return subTopic;
    }

    public void setSubTopic(String subTopic) {
        this.subTopic = subTopic;
    }

    public String getAwsClientId() {
        return awsClientId;
    }

    public void setAwsClientId(String awsClientId) {
        this.awsClientId = awsClientId;
    }

    public String getAwsSubTopic() {
        return awsSubTopic;
    }

    public void setAwsSubTopic(String awsSubTopic) {
        this.awsSubTopic = awsSubTopic;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getCognitoPoolId() {
        return cognitoPoolId;
    }

    public void setCognitoPoolId(String cognitoPoolId) {
        this.cognitoPoolId = cognitoPoolId;
    }

    public String getCognitoRegion() {
        return cognitoRegion;
    }

    public void setCognitoRegion(String cognitoRegion) {
        this.cognitoRegion = cognitoRegion;
    }

    public String getIotPolicyName() {
        return iotPolicyName;
    }

    public void setIotPolicyName(String iotPolicyName) {
        this.iotPolicyName = iotPolicyName;
    }

    /**
     * Shallow copy by Object.clone; every field is an immutable String, so changing the copy
     * through setters leaves the original intact.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable while the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
