package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.BaseModel;

public class TextItem2 extends BaseModel {

    private String value;

    @Override
    public BaseModel parseItem(Object json) {
        return parse(json);
    }

    /**
     * Always returns null. A label exists only after setValue, since getLabel returns the value.
     */
    public TextItem2 parse(Object data) {
        return null;
    }

    @Override
    public String getLabel() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
