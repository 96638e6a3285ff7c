/*
 * Describes one row of the user table that DataHelper creates, holding account details, profile
 * and résumé data, employment with a company and department, weekly work days, and a position.
 * Each annotated public field becomes one column. The key is id, declared with id rather than
 * generatedId, so the caller supplies its value instead of the database assigning one.
 */
package com.soldetia.oka.db;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class User {

    /**
     * Because the database does not generate this key, each row needs a distinct id set before it
     * is stored. A second object with an existing id refers to that same row.
     */
    @DatabaseField(id = true)
    public Integer id;
    //用户名
    @DatabaseField
    public String username;
    //密码
    @DatabaseField
    public String pwd;
    //真实姓名
    @DatabaseField
    public String name;
    //性别
    @DatabaseField
    public String gender;
    //出生年月
    @DatabaseField
    public String birthdate;
    //头像
    @DatabaseField
    public String avatar;
    //户口
    @DatabaseField
    public String address;
    //邮箱
    @DatabaseField
    public String email;
    //电话
    @DatabaseField
    public String mobile;
    //学历
    @DatabaseField
    public String degree;
    //工作年限
    @DatabaseField
    public Integer workYear;
    //个人技能
    @DatabaseField
    public String skills;
    //行业
    @DatabaseField
    public String industry;
    //工作类型
    @DatabaseField
    public String jobClass;
    //工作状态
    @DatabaseField
    public Integer workStatus;
    //项目经验
    @DatabaseField
    public String projects;
    @DatabaseField
    public String job;

    //额外信息提示
    @DatabaseField
    public String infoTip;
    //评价
    @DatabaseField
    public Integer evaluation;
    //其它信息
    @DatabaseField
    public String others;
    //注册时间
    @DatabaseField
    public Date indate = new Date();
    //修改时间
    @DatabaseField
    public Date udate;

    /**
     * Like indate above, this field is set to the time the Java object is constructed, so a new
     * user has a value without it being set explicitly.
     */
    @DatabaseField
    public Date markTime = new Date();
    /**
     * The company and department are each held as both an id and a name, in separate columns that
     * are written independently.
     */
    @DatabaseField
    public Date beInCorpTime;
    /**
     * Stored as full Date values, even though only the time of day may matter to readers of these
     * fields.
     */
    @DatabaseField
    public Date gotoworkTime;
    @DatabaseField
    public Date afterworkTime;
    @DatabaseField
    public String beCorpName;
    @DatabaseField
    public Integer beCorpId;
    @DatabaseField
    public Integer beDeptId;
    @DatabaseField
    public String beDeptName;
    @DatabaseField
    public String city;
    //工作时间
    @DatabaseField
    public Boolean zhouyi = true;

    /**
     * The seven Boolean flags under the work-time comment start as five true followed by two
     * false, so a new user begins with that pattern of days.
     */
    @DatabaseField
    public Boolean zhouer = true;

    @DatabaseField
    public Boolean zhousan = true;

    @DatabaseField
    public Boolean zhousi = true;

    @DatabaseField
    public Boolean zhouwu = true;

    /**
     * The last two day flags start false, unlike the five before them.
     */
    @DatabaseField
    public Boolean zhouliu = false;

    @DatabaseField
    public Boolean zhouri = false;
    //个人分数
    @DatabaseField
    public Integer score;
    @DatabaseField
    public String qrCode;
    //是否修改过简历
    @DatabaseField
    public Integer isEdit;
    //政治面貌
    @DatabaseField
    public String political;
    @DatabaseField
    public String idnum;
    @DatabaseField
    public String ocardNum;
    @DatabaseField
    public Date ocardDate;

    //位置
    @DatabaseField
    public Double posLat;
    /**
     * Boxed Double, Integer and Boolean fields without an initializer stay null until they are
     * set. An unknown position is therefore null rather than 0,0.
     */
    @DatabaseField
    public Double posLng;
}
