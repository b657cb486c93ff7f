/*
 * Plain data holder for one category entry. It has public fields plus getters and setters over the
 * same state, so code may read and write through either path.
 */
package io.ruto.highwaypoint.Model;

public class CategoryModel {

    /**
     * Until they are set, numeric fields are 0, booleans false and strings null.
     */
    public int mId;
    public int mMainId;
    public String mCode;
    public String mName;
    public String mCategories;
    public String mStatus;
    public String mCreatedTime;
    public String mUpdatedTime;
    /**
     * mQuickFilter is read and written through getQuick and setQuick, not through accessors named
     * after the field.
     */
    public String mQuickFilter;
    public boolean mIsMain;
    public String mImageName;
    /**
     * mIsFiltered starts false and has no getter or setter, so it changes only when the public
     * field is written directly.
     */
    public boolean mIsFiltered = false;
    public int mPosition;

    public String getCategories() {
        return mCategories;
    }

    public String getCode() {
        return mCode;
    }

    public String getCreatedTime() {
        return mCreatedTime;
    }

    public int getId() {
        return mId;
    }

    public String getImageName() {
        return mImageName;
    }

    public boolean getIsMain() {
        return mIsMain;
    }

    public int getMainId() {
        return mMainId;
    }

    public String getName() {
        return mName;
    }

    public int getPosition() {
        return mPosition;
    }

    public String getQuick() {
        return mQuickFilter;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getUpdatedTime() {
        return mUpdatedTime;
    }

    public void setCategories(String categories) {
        mCategories = categories;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public void setCreatedTime(String createdTime) {
        mCreatedTime = createdTime;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setImageName(String imageName) {
        mImageName = imageName;
    }

    public void setIsMain(boolean isMain) {
        mIsMain = isMain;
    }

    public void setMainId(int mainId) {
        mMainId = mainId;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setQuick(String quickFilter) {
        mQuickFilter = quickFilter;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public void setUpdatedTime(String updatedTime) {
        mUpdatedTime = updatedTime;
    }
}
