package com.sytenia.kehouxing.model

import java.io.Serializable

/**
 * 面签信息类
 */
class FaceSignInfo(
    val id: Int
    ,val appParentsId:Int   //家长编号
    ,val emergencyRelation:Int  //紧急联系人与学生关系:0父母，1祖父母，2外祖父母，3亲戚，4其他
    ,val faceStatus:Int //面签状态:0未签字，1已签字
    ,val parentsRelation:Int    //面签家长与学生关系:0:父亲，1:母亲，2:祖父，3:外公，4:祖母，5:外婆，6:其他
    ,val studentAge:Int     //学生年纪
    ,val studentCity:Int    //学生所在城市
    ,val studentGender:Int  //学生性别:0：女，1：男
    ,val studentPhotoStatus:Int //学生照片状态:0：未上传，1：上传
    ,val studentStatus:Int  //学生状态： 0：未入学，1：在校，2：休学，3：离校
    ,val sysClassId:Int     //学生班级编号
    ,val sysOrgId:Int       //品牌机构编号
    ,val sysSchoolId:Int    //学生学校编号
    ,val emergencyPhone:String      //紧急联系人电话
    ,val parentsName:String    //面签家长姓名
    ,val parentsPhone:String    //面签家长电话
    ,val schoolName:String      //学生所在学校
    ,val studentClass:String    //学生班级名称
    ,val studentInitials:String //学生首字母拼音
    ,val studentName:String     //学生姓名
    ,val studentPic:String      //学生头像
    ,val studentSchool:String   //学生学校名
    ,val signinPic:String?      //签字图片
    ,val studentBirthday:String? //学生生日
): Serializable
