/*
 * Binds a conference check result from JSON: the conference id, a message and an error-type
 * description.
 */
package ecm.model;

import com.google.gson.annotations.SerializedName;

public class ViewCheckInfo {

    /**
     * The JSON key "id" fills confId, and serializing writes it back under "id".
     */
    @SerializedName("id")
    private String confId;
    private String message;
    private String errorTypeDes;

    public String getConfId() {
        return confId;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getErrorTypeDes() {
        return errorTypeDes;
    }

    public void setErrorTypeDes(String errorTypeDes) {
        this.errorTypeDes = errorTypeDes;
    }
}
