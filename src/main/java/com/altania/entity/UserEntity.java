/*
 * Brand entry for the letter-indexed list: setBrandName derives pinyin and firstLetter from the
 * name, and compareTo orders entries by those two values, putting the "#" group last. Either
 * setBrandName or both direct setters must run before sorting.
 */
package com.altania.entity;

import com.altania.utils.Cn2Spell;

public class UserEntity implements Comparable<UserEntity>{
    private String brandName;
    private String indexTag;
    private String pinyin;
    private String firstLetter;
    private String initials;
    private String image;
    private String uniacid;

    //"#"排在字母之后，其余按拼音排序
    @Override
    public int compareTo(UserEntity user) {
        // Reads firstLetter and pinyin on both entries, so sorting throws NullPointerException if
        // either was never set. When both entries are "#" or both are letters, pinyin decides
        // without regard to case, e.g. "aodi" before "Benchi".
        if(firstLetter.equals("#")&&!user.getFirstLetter().equals("#")){
            return 1;
        }else if(!firstLetter.equals("#")&&user.getFirstLetter().equals("#")) {
            return -1;
        }else{
            return pinyin.compareToIgnoreCase(user.getPinyin());
        }
    }

    public String getBrandName() {
        return brandName;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public String getImage() {
        return image;
    }

    public String getIndexTag() {
        return indexTag;
    }

    public String getInitials() {
        return initials;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getUniacid() {
        return uniacid;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
        //长城固定使用拼音changcheng
        if(brandName.startsWith("长城")){
            // The early return means this fixed value also skips the A-Z check below.
            pinyin = "changcheng";
            firstLetter = "C";
            return;
        }

        this.pinyin = Cn2Spell.toPinyin(brandName);
        // Example: a pinyin starting with "3" gives firstLetter "3", which fails the A-Z test and
        // becomes "#".
        this.firstLetter = pinyin.substring(0,1).toUpperCase();
        //首字母不是A-Z时归入"#"
        if(!firstLetter.matches("[A-Z]")){
            this.firstLetter = "#";
        }
    }

    /**
     * A value set here or through setPinyin is overwritten by any later setBrandName call.
     */
    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIndexTag(String indexTag) {
        this.indexTag = indexTag;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setUniacid(String uniacid) {
        this.uniacid = uniacid;
    }
}
