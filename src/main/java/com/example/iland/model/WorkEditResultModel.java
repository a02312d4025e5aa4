package com.example.iland.model;

/**
 * 保存/编辑作品接口返回值
 */
public class WorkEditResultModel extends DataBaseModel{

}
