/*
 * Holds one course item's state, such as its section, position, path, cover, progress, flags,
 * counts and player, as a serializable model with plain getters and setters. parse builds a new
 * instance from JSON text but copies only the "id" key, into label. Every other field keeps its
 * default until a caller sets it. parseItem routes the base model's generic parsing through parse,
 * so both give the same result.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.zaldevo.base.model.BaseModel;
import com.zaldevo.base.type.CoverType;
import com.zaldevo.base.type.ProgressState;

public class CourseItem2 extends BaseModel implements Serializable {

    private final static String TAG = CourseItem2.class.getSimpleName();

    private Section section;

    private int position;

    private String itemId;

    private String path;

    private CoverType cover;

    private String subtitle;

    private ProgressState progress;

    private int sort;

    private boolean finished;

    private boolean locked;

    private int downloadCount;

    private int sequence;

    private UserModel player;

    private String label;

    /**
     * Returns exactly what parse returns, including null for empty or unparseable input.
     */
    @Override
    public BaseModel parseItem(Object json) {
        return parse(json);
    }

    public Section getSection() {
        return section;
    }

    public int getPosition() {
        return position;
    }

    public int getSort() {
        return sort;
    }

    public String getItemId() {
        return itemId;
    }

    public String getPath() {
        return path;
    }

    public CoverType getCover() {
        return cover;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public ProgressState getProgress() {
        return progress;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public int getSequence() {
        return sequence;
    }

    public UserModel getPlayer() {
        return player;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Leaves the receiver untouched and returns a fresh item, or null when data is null, its text
     * is empty or parsing throws. For example {"id":"7"} gives an item labelled "7", while
     * {"name":"x"} gives an item whose label stays null.
     */
    public CourseItem2 parse(Object data) {
        if (data != null && data.toString().length() > 0) {
            CourseItem2 item = new CourseItem2();
            try {
                JSONObject json = new JSONObject(data.toString());

                if (json.has("id")) {
                    item.setLabel(json.getString("id"));
                }
                return item;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setCover(CoverType cover) {
        this.cover = cover;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setProgress(ProgressState progress) {
        this.progress = progress;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setPlayer(UserModel user) {
        this.player = user;
    }

    /**
     * Overrides the base accessor; the value is the JSON "id" copied by parse, or whatever
     * setLabel last stored.
     */
    @Override
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
