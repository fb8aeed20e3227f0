/*
 * Keeps settings in one map keyed by fixed names: each setter stores its value under its name, and
 * each getter reads that same name back, so a setter and a getter pair up only when their strings
 * match exactly. The CRLF flag and the last request's digest, headers and body are held in
 * separate fields. reset empties the map and restores those fields, while the owner is set once
 * and kept.
 */
package SolriVia;

import java.util.HashMap;

/**
 * The settings of one direction of a business message, kept by name until reset, and the digest,
 * headers and body of the last request.
 */
public class MessageConfig {
    /**
     * Fixed at construction and left untouched by reset.
     */
    private final Object owner;
    /**
     * Keys are the setting names used verbatim by each accessor, and values are String, Boolean
     * or, for RetryCount, Integer. Putting a name again replaces its value, and a null passed to a
     * setter is stored and reads back as null, the same as a name never set.
     */
    private final HashMap<String, Object> values = new HashMap<String, Object>();
    /**
     * Kept outside the map and read or written only through getOrSetPrependCrlf; reset returns it
     * to false.
     */
    private boolean prependCrlf = false;
    /**
     * These three start as null and reset puts them back to null; within this class only their
     * getters read them.
     */
    private byte[] messageDigest = null;
    private String requestHeaders = null;
    private byte[] requestBody = null;

    public MessageConfig(Object owner) {
        this.owner = owner;
    }

    /**
     * Clears every setting and the request fields, but keeps owner. After reset every String
     * getter returns null and every flag getter returns false.
     */
    public void reset() {
        this.values.clear();
        this.prependCrlf = false;
        this.messageDigest = null;
        this.requestHeaders = null;
        this.requestBody = null;
    }

    /**
     * Serves both directions of a config item: a get reports the current flag as text, and a set
     * stores the item's boolean and answers with an empty string.
     */
    public String getOrSetPrependCrlf(ConfigItem item) {
        if (item.isGet()) {
            // String concatenation turns the boolean into "true" or "false".
            return this.prependCrlf + "";
        }
        this.prependCrlf = item.getBooleanValue();
        return "";
    }

    /**
     * Returns the held array itself rather than a copy, so a change made by the caller is seen
     * here.
     */
    public byte[] getMessageDigest() {
        return this.messageDigest;
    }

    public String getRequestHeaders() {
        return this.requestHeaders;
    }

    public byte[] getRequestBody() {
        return this.requestBody;
    }

    /**
     * True only when the stored value equals Boolean.TRUE. A name never set, one set to false, or
     * one holding a non-Boolean all give false, so no null check or cast is needed.
     */
    private boolean flag(String name) {
        return Boolean.TRUE.equals(this.values.get(name));
    }

    /**
     * Each flag getter reads the same name that its boolean setter further down writes; for
     * example, setRequireSignature(true) followed by getRequireSignature() gives true.
     */
    public boolean getAllowDifferentContentType() {
        return this.flag("AllowDifferentContentType");
    }

    public boolean getContentIdWithBrackets() {
        return this.flag("ContentIdWithBrackets");
    }

    public boolean getIncludePrologueAndDtd() {
        return this.flag("IncludePrologueAndDtd");
    }

    public boolean getApplyBase64Encoding() {
        return this.flag("ApplyBase64Encoding");
    }

    public boolean getRequireEncryption() {
        return this.flag("RequireEncryption");
    }

    public boolean getRequireSignature() {
        return this.flag("RequireSignature");
    }

    /**
     * The String getters cast without checking. The cast holds because the setters for these names
     * take only String, and an unset name gives null.
     */
    public String getFromPartnerClassificationCode() {
        return (String)this.values.get("FromPartnerClassificationCode");
    }

    public String getGlobalProcessCode() {
        return (String)this.values.get("GlobalProcessCode");
    }

    public String getTimeToAcknowledgeAcceptance() {
        return (String)this.values.get("TimeToAcknowledgeAcceptance");
    }

    public String getTimeToAcknowledgeReceipt() {
        return (String)this.values.get("TimeToAcknowledgeReceipt");
    }

    public String getTimeToPerform() {
        return (String)this.values.get("TimeToPerform");
    }

    public String getToPartnerClassificationCode() {
        return (String)this.values.get("ToPartnerClassificationCode");
    }

    public String getTransactionCode() {
        return (String)this.values.get("TransactionCode");
    }

    public String getTransactionId() {
        return (String)this.values.get("TransactionId");
    }

    public String getFreeFormText() {
        return (String)this.values.get("FreeFormText");
    }

    public String getAuthScheme() {
        return (String)this.values.get("AuthScheme");
    }

    /**
     * Each setter stores its argument under its own name and replaces any earlier value; a null
     * argument is stored as is.
     */
    public void setSenderPartyId(String value) {
        this.values.put("SenderPartyId", value);
    }

    public void setReceiverPartyId(String value) {
        this.values.put("ReceiverPartyId", value);
    }

    public void setServiceType(String value) {
        this.values.put("ServiceType", value);
    }

    public void setAction(String value) {
        this.values.put("Action", value);
    }

    public void setConversationId(String value) {
        this.values.put("ConversationId", value);
    }

    public void setMessageId(String value) {
        this.values.put("MessageId", value);
    }

    public void setRefToMessageId(String value) {
        this.values.put("RefToMessageId", value);
    }

    public void setTimestamp(String value) {
        this.values.put("Timestamp", value);
    }

    public void setExpiryTime(String value) {
        this.values.put("ExpiryTime", value);
    }

    public void setPartnerCode(String value) {
        this.values.put("PartnerCode", value);
    }

    public void setPartnerType(String value) {
        this.values.put("PartnerType", value);
    }

    public void setProcessCode(String value) {
        this.values.put("ProcessCode", value);
    }

    public void setChannelCode(String value) {
        this.values.put("ChannelCode", value);
    }

    /**
     * The boolean is boxed to a Boolean before it goes into the map.
     */
    public void setCompressionEnabled(boolean value) {
        this.values.put("CompressionEnabled", value);
    }

    public void setDeliveryMode(String value) {
        this.values.put("DeliveryMode", value);
    }

    public void setAcknowledgeMode(String value) {
        this.values.put("AcknowledgeMode", value);
    }

    public void setDuplicateDetection(boolean value) {
        this.values.put("DuplicateDetection", value);
    }

    public void setContentType(String value) {
        this.values.put("ContentType", value);
    }

    public void setContentEncoding(String value) {
        this.values.put("ContentEncoding", value);
    }

    /**
     * Pairs with getAuthScheme, which reads this name back as a String.
     */
    public void setAuthScheme(String value) {
        this.values.put("AuthScheme", value);
    }

    public void setAcknowledgeEnabled(boolean value) {
        this.values.put("AcknowledgeEnabled", value);
    }

    public void setUserName(String value) {
        this.values.put("UserName", value);
    }

    public void setPassword(String value) {
        this.values.put("Password", value);
    }

    public void setRealm(String value) {
        this.values.put("Realm", value);
    }

    public void setNonce(String value) {
        this.values.put("Nonce", value);
    }

    public void setSignatureRequired(boolean value) {
        this.values.put("SignatureRequired", value);
    }

    public void setCertificateAlias(String value) {
        this.values.put("CertificateAlias", value);
    }

    public void setKeyAlias(String value) {
        this.values.put("KeyAlias", value);
    }

    public void setKeyStorePath(String value) {
        this.values.put("KeyStorePath", value);
    }

    public void setTrustStorePath(String value) {
        this.values.put("TrustStorePath", value);
    }

    public void setProxyHost(String value) {
        this.values.put("ProxyHost", value);
    }

    public void setProxyUser(String value) {
        this.values.put("ProxyUser", value);
    }

    /**
     * Stored as a boxed Integer, the only numeric value in the map.
     */
    public void setRetryCount(int value) {
        this.values.put("RetryCount", value);
    }

    public void setTargetUrl(String value) {
        this.values.put("TargetUrl", value);
    }

    public void setCharset(String value) {
        this.values.put("Charset", value);
    }

    public void setLocale(String value) {
        this.values.put("Locale", value);
    }

    public void setTimeZone(String value) {
        this.values.put("TimeZone", value);
    }

    public void setStrictValidation(boolean value) {
        this.values.put("StrictValidation", value);
    }

    public void setNamespace(String value) {
        this.values.put("Namespace", value);
    }

    public void setFreeFormText(String value) {
        this.values.put("FreeFormText", value);
    }

    public void setVersionTag(String value) {
        this.values.put("VersionTag", value);
    }

    /**
     * These six boolean setters write the names that the flag getters above read, so the value set
     * here is what those getters return.
     */
    public void setAllowDifferentContentType(boolean value) {
        this.values.put("AllowDifferentContentType", value);
    }

    public void setContentIdWithBrackets(boolean value) {
        this.values.put("ContentIdWithBrackets", value);
    }

    public void setIncludePrologueAndDtd(boolean value) {
        this.values.put("IncludePrologueAndDtd", value);
    }

    public void setApplyBase64Encoding(boolean value) {
        this.values.put("ApplyBase64Encoding", value);
    }

    public void setRequireEncryption(boolean value) {
        this.values.put("RequireEncryption", value);
    }

    public void setRequireSignature(boolean value) {
        this.values.put("RequireSignature", value);
    }

    /**
     * From here the String setters feed the String getters above under the same names; for
     * example, setTransactionId("T1") makes getTransactionId() return "T1".
     */
    public void setFromPartnerClassificationCode(String value) {
        this.values.put("FromPartnerClassificationCode", value);
    }

    public void setGlobalProcessCode(String value) {
        this.values.put("GlobalProcessCode", value);
    }

    public void setTimeToAcknowledgeAcceptance(String value) {
        this.values.put("TimeToAcknowledgeAcceptance", value);
    }

    public void setTimeToAcknowledgeReceipt(String value) {
        this.values.put("TimeToAcknowledgeReceipt", value);
    }

    public void setTimeToPerform(String value) {
        this.values.put("TimeToPerform", value);
    }

    public void setToPartnerClassificationCode(String value) {
        this.values.put("ToPartnerClassificationCode", value);
    }

    public void setTransactionCode(String value) {
        this.values.put("TransactionCode", value);
    }

    /**
     * Like the rest, this replaces any earlier TransactionId instead of keeping a list.
     */
    public void setTransactionId(String value) {
        this.values.put("TransactionId", value);
    }
}
