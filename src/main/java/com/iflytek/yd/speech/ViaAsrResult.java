/*
 * A plain value object; only engine and document have getters, and only the session id can change
 * after construction.
 */
package com.iflytek.yd.speech;

/**
 * One recognition result: the engine that produced it (RecognizerIntent ENGINE_*), the focus of
 * the session it belongs to and the result document as text. The web session id is attached
 * once the session has finished.
 */
public class ViaAsrResult {
    private String version;
    private int confidence;
    private int engine;
    private String focus;
    private String sessionId;
    private String xmlDoc;

    public ViaAsrResult(String version, int confidence, int engine, String focus, String sessionId,
            String xmlDoc) {
        this.version = version;
        this.confidence = confidence;
        this.engine = engine;
        this.focus = focus;
        this.sessionId = sessionId;
        this.xmlDoc = xmlDoc;
    }

    public int getEngine() {
        return engine;
    }

    /**
     * The result document as the engine returned it, with no parsing here.
     */
    public String getXmlDoc() {
        return xmlDoc;
    }

    /**
     * Overwrites the id that was passed to the constructor.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
