/*
 * Carries the outcome of a registration call as a code, a tips message and a success flag.
 */
package com.jalnorio.common.download.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
 * changing members makes earlier serialized copies fail to deserialize.
 */
public class RegisterOpResult implements Serializable{

    private String code;
    
    private String tips;
    
    private boolean success;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "RegisterOpResult [code=" + code + ", tips=" + tips
                + ", success=" + success + "]";
    }
    
}
