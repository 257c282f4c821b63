/*
 * Turns one answer option from JSON text into a model: "id" becomes label, "name" and "tip" are
 * copied, and an "is_answer" of 1 marks the option correct; parseItem delegates to parse.
 */
package com.zaldevo.imooc.logic.model;

import org.json.JSONObject;

import com.jalnorio.common.util.Logger;
import com.zaldevo.base.model.BaseModel;

public class QuestionOption extends BaseModel {
    private final static String TAG = QuestionOption.class.getSimpleName();
    private String name;
    private String tip;
    private boolean correct;
    private String label;

    @Override
    public BaseModel parseItem(Object json) {
        return parse(json);
    }

    public String getName() {
        return name;
    }

    public String getTip() {
        return tip;
    }

    public boolean isCorrect() {
        return correct;
    }

    /**
     * data must not be null, since toString runs before any check; empty text gives null. Keys are
     * read in order and the first missing one stops the rest, yet the partly filled option is
     * still returned: {"id":"a","name":"B"} yields label a, name B, tip null, correct false.
     */
    public QuestionOption parse(Object data) {
        String json_str = data.toString();
        QuestionOption option_model = null;
        if (json_str != null && json_str.length() > 0) {
            option_model = new QuestionOption();
            try {
                Logger.debug(TAG, "optionmodel:" + json_str);
                JSONObject json = new JSONObject(json_str);
                option_model.setLabel(json.getString("id"));
                option_model.setName(json.getString("name"));
                option_model.setTip(json.getString("tip"));
                // Any other value, such as 0 or 2, counts as not correct.
                if (json.getInt("is_answer") == 1) {
                    option_model.setCorrect(true);
                } else {
                    option_model.setCorrect(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return option_model;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
