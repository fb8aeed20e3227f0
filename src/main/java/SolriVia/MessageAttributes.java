/*
 * Holds the settings for building and exchanging messages and forwards progress reports to a
 * listener. Most settings live in primaryConfig, a few checks live only in secondaryConfig, and a
 * few flags are fields here. The typed setters write to primaryConfig. getOrSetProperty maps named
 * config items to a get or set on the right holder and falls back to the base class for unknown
 * names. reset restores the defaults and also runs from the constructor.
 */
package SolriVia;

import java.util.Vector;

public class MessageAttributes extends BaseMessageAttributes {
    private int state = 0;
    private int mode = 1;
    /**
     * Set only when the constructor's config argument is a MessageListener. While it is null,
     * every report call does nothing.
     */
    private MessageListener listener = null;
    private Vector pendingAttributesA = new Vector();
    private Vector pendingAttributesB = new Vector();
    private MessageConfig primaryConfig = null;
    private MessageConfig secondaryConfig = null;
    private KeyReference signatureKey = null;
    private KeyReference encryptionKey = null;
    private KeyReference certificateKey = null;
    private boolean useSignerCert = true;
    private String postFilePath = null;
    private boolean includeHeaders = true;

    /**
     * Both configs are built from the same object before reset runs, because reset resets them. A
     * DecodeException from reset is swallowed, so construction does not fail on it and the
     * listener is still assigned afterwards.
     */
    public MessageAttributes(Object config, Object object) {
        super(config, object);
        this.primaryConfig = new MessageConfig(object);
        this.secondaryConfig = new MessageConfig(object);

        try {
            this.reset();
        } catch (DecodeException ignored) {
            ;
        }

        if (config instanceof MessageListener) {
            this.listener = (MessageListener)config;
        }

    }

    /**
     * The typed setters below write to primaryConfig only and leave secondaryConfig unchanged.
     */
    public void setSenderPartyId(String value) throws DecodeException {
        this.primaryConfig.setSenderPartyId(value);
    }

    public void setReceiverPartyId(String value) throws DecodeException {
        this.primaryConfig.setReceiverPartyId(value);
    }

    /**
     * Unlike the other setters, this one normalizes the value before storing it and declares no
     * DecodeException.
     */
    public void setServiceType(String value) {
        this.primaryConfig.setServiceType(StringNormalizer.normalize(value));
    }

    public void setAction(String value) throws DecodeException {
        this.primaryConfig.setAction(value);
    }

    public void setConversationId(String value) throws DecodeException {
        this.primaryConfig.setConversationId(value);
    }

    public void setMessageId(String value) throws DecodeException {
        this.primaryConfig.setMessageId(value);
    }

    public void setRefToMessageId(String value) throws DecodeException {
        this.primaryConfig.setRefToMessageId(value);
    }

    public void setTimestamp(String value) throws DecodeException {
        this.primaryConfig.setTimestamp(value);
    }

    public void setExpiryTime(String value) throws DecodeException {
        this.primaryConfig.setExpiryTime(value);
    }

    public void setPartnerCode(String value) throws DecodeException {
        this.primaryConfig.setPartnerCode(value);
    }

    public void setPartnerType(String value) throws DecodeException {
        this.primaryConfig.setPartnerType(value);
    }

    public void setProcessCode(String value) throws DecodeException {
        this.primaryConfig.setProcessCode(value);
    }

    public void setChannelCode(String value) throws DecodeException {
        this.primaryConfig.setChannelCode(value);
    }

    public void setCompressionEnabled(boolean value) throws DecodeException {
        this.primaryConfig.setCompressionEnabled(value);
    }

    public void setDeliveryMode(String value) throws DecodeException {
        this.primaryConfig.setDeliveryMode(value);
    }

    public void setAcknowledgeMode(String value) throws DecodeException {
        this.primaryConfig.setAcknowledgeMode(value);
    }

    public void setDuplicateDetection(boolean value) throws DecodeException {
        this.primaryConfig.setDuplicateDetection(value);
    }

    public void setContentType(String value) throws DecodeException {
        this.primaryConfig.setContentType(value);
    }

    public void setContentEncoding(String value) throws DecodeException {
        this.primaryConfig.setContentEncoding(value);
    }

    public void setAuthScheme(String value) throws DecodeException {
        this.primaryConfig.setAuthScheme(value);
    }

    public void setAcknowledgeEnabled(boolean value) throws DecodeException {
        this.primaryConfig.setAcknowledgeEnabled(value);
    }

    public void setUserName(String value) throws DecodeException {
        this.primaryConfig.setUserName(value);
    }

    public void setPassword(String value) throws DecodeException {
        this.primaryConfig.setPassword(value);
    }

    public void setRealm(String value) throws DecodeException {
        this.primaryConfig.setRealm(value);
    }

    public void setNonce(String value) throws DecodeException {
        this.primaryConfig.setNonce(value);
    }

    public void setSignatureRequired(boolean value) throws DecodeException {
        this.primaryConfig.setSignatureRequired(value);
    }

    public void setCertificateAlias(String value) throws DecodeException {
        this.primaryConfig.setCertificateAlias(value);
    }

    public void setKeyAlias(String value) throws DecodeException {
        this.primaryConfig.setKeyAlias(value);
    }

    public void setKeyStorePath(String value) throws DecodeException {
        this.primaryConfig.setKeyStorePath(value);
    }

    public void setTrustStorePath(String value) throws DecodeException {
        this.primaryConfig.setTrustStorePath(value);
    }

    public void setProxyHost(String value) throws DecodeException {
        this.primaryConfig.setProxyHost(value);
    }

    public void setProxyUser(String value) throws DecodeException {
        this.primaryConfig.setProxyUser(value);
    }

    public void setRetryCount(int value) throws DecodeException {
        this.primaryConfig.setRetryCount(value);
    }

    public void setTargetUrl(String value) throws DecodeException {
        this.primaryConfig.setTargetUrl(value);
    }

    public void setCharset(String value) throws DecodeException {
        this.primaryConfig.setCharset(value);
    }

    public void setLocale(String value) throws DecodeException {
        this.primaryConfig.setLocale(value);
    }

    public void setTimeZone(String value) throws DecodeException {
        this.primaryConfig.setTimeZone(value);
    }

    public void setStrictValidation(boolean value) throws DecodeException {
        this.primaryConfig.setStrictValidation(value);
    }

    public void setNamespace(String value) throws DecodeException {
        this.primaryConfig.setNamespace(value);
    }

    public void setFreeFormText(String value) throws DecodeException {
        this.primaryConfig.setFreeFormText(value);
    }

    public void setVersionTag(String value) throws DecodeException {
        this.primaryConfig.setVersionTag(value);
    }

    /**
     * Each branch returns the value as text on a get and an empty string on a set. Booleans become
     * lowercase true or false through string concatenation.
     */
    @Override
    protected String getOrSetProperty(ConfigItem item) throws DecodeException {
        // MessageDigest and HTTPStatusLine are get-only here. A set matches no branch and falls
        // through to the base class.
        if (item.isNamed("MessageDigest") && item.isGet()) {
            // The digest bytes are returned as hex, and RequestBody below is returned the same
            // way.
            return ByteUtils.toHexString(this.primaryConfig.getMessageDigest());
        } else if (item.isNamed("PrependMessageWithCRLF")) {
            // Both get and set go to primaryConfig, which handles the item itself.
            return this.primaryConfig.getOrSetPrependCrlf(item);
        } else if (item.isNamed("HTTPStatusLine") && item.isGet()) {
            return this.getHttpStatusLine();
        } else if (item.isNamed("ContentIdWithBrackets")) {
            if (item.isGet()) {
                return this.primaryConfig.getContentIdWithBrackets() + "";
            } else {
                // The value is set on both configs so they stay in step, but a get reads only
                // primaryConfig.
                this.primaryConfig.setContentIdWithBrackets(item.getBooleanValue());
                this.secondaryConfig.setContentIdWithBrackets(item.getBooleanValue());
                return "";
            }
        } else if (item.isNamed("IncludePrologueAndDTD")) {
            if (item.isGet()) {
                return this.primaryConfig.getIncludePrologueAndDtd() + "";
            } else {
                this.primaryConfig.setIncludePrologueAndDtd(item.getBooleanValue());
                return "";
            }
        } else if (item.isNamed("FreeFormTextAttribute")) {
            if (item.isGet()) {
                // Because of the concatenation, a null value comes back as the text null.
                return this.primaryConfig.getFreeFormText() + "";
            } else {
                this.primaryConfig.setFreeFormText(item.getText());
                return "";
            }
        } else if (item.isNamed("RequestHeaders")) {
            if (item.isGet()) {
                return this.primaryConfig.getRequestHeaders();
            } else {
                // Setting RequestHeaders or RequestBody is accepted and ignored.
                return "";
            }
        } else if (item.isNamed("RequestBody")) {
            if (item.isGet()) {
                return ByteUtils.toHexString(this.primaryConfig.getRequestBody());
            } else {
                return "";
            }
        } else if (item.isNamed("AuthScheme")) {
            if (item.isGet()) {
                return this.primaryConfig.getAuthScheme();
            } else {
                // This goes through setAuthScheme and takes item.getValue(), where the other text
                // items use getText().
                this.setAuthScheme(item.getValue());
                return "";
            }
        } else if (item.isNamed("Password")) {
            if (item.isGet()) {
                // Password and User go through inherited value accessors rather than
                // primaryConfig's setPassword or setUserName.
                return this.getPasswordValue();
            } else {
                this.setPasswordValue(item.getText());
                return "";
            }
        } else if (item.isNamed("User")) {
            if (item.isGet()) {
                return this.getUserNameValue();
            } else {
                this.setUserNameValue(item.getText());
                return "";
            }
        } else if (item.isNamed("ApplyBase64Encoding")) {
            if (item.isGet()) {
                return this.primaryConfig.getApplyBase64Encoding() + "";
            } else {
                this.primaryConfig.setApplyBase64Encoding(item.getBooleanValue());
                return "";
            }
        } else if (item.isNamed("GlobalProcessCode")) {
            if (item.isGet()) {
                return this.primaryConfig.getGlobalProcessCode();
            } else {
                this.primaryConfig.setGlobalProcessCode(item.getText());
                return "";
            }
        } else if (item.isNamed("FromPartnerClassificationCode")) {
            if (item.isGet()) {
                return this.primaryConfig.getFromPartnerClassificationCode();
            } else {
                this.primaryConfig.setFromPartnerClassificationCode(item.getText());
                return "";
            }
        } else if (item.isNamed("ToPartnerClassificationCode")) {
            if (item.isGet()) {
                return this.primaryConfig.getToPartnerClassificationCode();
            } else {
                this.primaryConfig.setToPartnerClassificationCode(item.getText());
                return "";
            }
        } else if (item.isNamed("TimeToAcknowledgeAcceptance")) {
            if (item.isGet()) {
                return this.primaryConfig.getTimeToAcknowledgeAcceptance();
            } else {
                this.primaryConfig.setTimeToAcknowledgeAcceptance(item.getText());
                return "";
            }
        } else if (item.isNamed("TimeToAcknowledgeReceipt")) {
            if (item.isGet()) {
                return this.primaryConfig.getTimeToAcknowledgeReceipt();
            } else {
                this.primaryConfig.setTimeToAcknowledgeReceipt(item.getText());
                return "";
            }
        } else if (item.isNamed("TimeToPerform")) {
            if (item.isGet()) {
                return this.primaryConfig.getTimeToPerform();
            } else {
                this.primaryConfig.setTimeToPerform(item.getText());
                return "";
            }
        } else if (item.isNamed("TransactionCode")) {
            if (item.isGet()) {
                return this.primaryConfig.getTransactionCode();
            } else {
                this.primaryConfig.setTransactionCode(item.getText());
                return "";
            }
        } else if (item.isNamed("TransactionId")) {
            if (item.isGet()) {
                return this.primaryConfig.getTransactionId();
            } else {
                this.primaryConfig.setTransactionId(item.getText());
                return "";
            }
        } else if (item.isNamed("AllowDifferentContentType")) {
            if (item.isGet()) {
                // AllowDifferentContentType, RequireEncryption and RequireSignature are kept only
                // in secondaryConfig.
                return this.secondaryConfig.getAllowDifferentContentType() + "";
            } else {
                this.secondaryConfig.setAllowDifferentContentType(item.getBooleanValue());
                return "";
            }
        } else if (item.isNamed("UseSignerCert")) {
            if (item.isGet()) {
                // UseSignerCert, PostToFile and IncludeHeaders are plain fields of this object and
                // are not stored in either config.
                return this.useSignerCert + "";
            } else {
                this.useSignerCert = item.getBooleanValue();
                return "";
            }
        } else if (item.isNamed("RequireEncryption")) {
            if (item.isGet()) {
                return this.secondaryConfig.getRequireEncryption() + "";
            } else {
                this.secondaryConfig.setRequireEncryption(item.getBooleanValue());
                return "";
            }
        } else if (item.isNamed("RequireSignature")) {
            if (item.isGet()) {
                return this.secondaryConfig.getRequireSignature() + "";
            } else {
                this.secondaryConfig.setRequireSignature(item.getBooleanValue());
                return "";
            }
        } else if (item.isNamed("PostToFile")) {
            if (item.isGet()) {
                // Null until a path is set, and reset clears it again.
                return this.postFilePath;
            } else {
                this.postFilePath = item.getPath();
                return "";
            }
        } else if (item.isNamed("IncludeHeaders")) {
            if (item.isGet()) {
                // Unlike the other booleans, this one comes back capitalized as True or False.
                return this.includeHeaders ? "True" : "False";
            } else {
                this.includeHeaders = item.getBooleanValue();
                return "";
            }
        } else {
            // Any name not handled above, including a set of a get-only item, is passed to the
            // base class.
            return super.getOrSetProperty(item);
        }
    }

    /**
     * Resets both configs and restores the local defaults: signer certificate on, no post file,
     * headers included, timeout 60. The listener is kept.
     */
    @Override
    public void reset() throws DecodeException {
        this.primaryConfig.reset();
        this.secondaryConfig.reset();
        this.useSignerCert = true;
        this.postFilePath = null;
        this.includeHeaders = true;
        this.setTimeout(60);
    }

    /**
     * Each report method forwards unchanged to the listener when one exists and otherwise drops
     * the report.
     */
    @Override
    public void reportError(int code, String message) {
        if (this.listener != null) {
            this.listener.reportError(code, message);
        }

    }

    @Override
    public void reportWarning(int code, String message) {
        if (this.listener != null) {
            this.listener.reportWarning(code, message);
        }

    }

    @Override
    public void reportFlags(String name, boolean[] flags) {
        if (this.listener != null) {
            this.listener.reportFlags(name, flags);
        }

    }

    @Override
    public void reportMessage(String type, String step, String action, String duration, String file, boolean sequential) {
        // Message reports have an extra condition: they are forwarded only while the inherited
        // sessionInfo is null.
        if (this.listener != null && this.sessionInfo == null) {
            this.listener.reportMessage(type, step, action, duration, file, sequential);
        }

    }

    @Override
    public void reportData(int tag, long offset, int length, byte[] data) {
        if (this.listener != null) {
            this.listener.reportData(tag, offset, length, data);
        }

    }

    @Override
    public void reportText(String text) {
        if (this.listener != null) {
            this.listener.reportText(text);
        }

    }

    @Override
    public void reportBytes(byte[] value, String offset, String length, String tag, boolean[] data) {
        if (this.listener != null) {
            this.listener.reportBytes(value, offset, length, tag, data);
        }

    }

    @Override
    public void reportCode(int state, String counters) {
        if (this.listener != null) {
            this.listener.reportCode(state, counters);
        }

    }
}
