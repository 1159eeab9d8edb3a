/*
 * Aggregates the data for one teacher. It holds profile strings, flag strings, location and
 * pricing text, and three wx_ strings. It also holds nested Summary, GroupList, DetailDescImages,
 * TeacherVideo, DetailMaps and FootPrintList objects, plus lists of Courses, DetailFWBZ and
 * Banner. Every field is private and reached through a getter and setter that only return or store
 * the reference, with no checks or copies. Flags like is_followed, is_refund and is_homeservice
 * are Strings, while flow_highlight and hide_lesson are ints that default to 0.
 */
package com.brinedex.appdroid.model.teacherdetail;

import java.util.ArrayList;

public class DetailData {
	private String img;

	/**
	 * is_followed, available, is_fixedplace and is_refund look like flags but are Strings, so
	 * tests must compare text. Boolean.parseBoolean yields false for anything other than "true"
	 * (ignoring case).
	 */
	private String is_followed;

	private String available;

	private String teachage;

	private String desc_url;

	private String realname;

	private String available_time;

	private String gender;

	private String wanfa;

	private String wanfa_link;

	private String is_fixedplace;

	private String is_refund;

	private String intro;

	/**
	 * The nested objects (summary, group_list, desc_images, video, maps, xy_list) are null until
	 * set. Check each getter's result for null before reading into it.
	 */
	private Summary summary;

    private GroupList group_list;

	/**
	 * The tags array is returned and stored by reference, so writing into the elements of
	 * getTags() changes this object.
	 */
	private String[] tags;

	private String hs_available_zone;

	private String hs_address;

	private DetailDescImages desc_images;

	/**
	 * fwbz, courses and banner are lists shared by reference. Adding or removing items through a
	 * getter's result changes this object, and each list is null until set.
	 */
	private ArrayList<DetailFWBZ> fwbz;

	private ArrayList<Courses> courses;

	private String distance;

	/**
	 * Nothing here ties is_homeservice to the hs_ fields; each is set and read on its own.
	 */
	private String is_homeservice;

	private String service_phone;

	private String teacher_id;

	private String img_dl;

    private ArrayList<Banner> banner;

	private String img_md5;

	private TeacherVideo video;

	private String category;

	/**
	 * scores and min_price stay text; parse them before comparing or computing.
	 */
	private String scores;

	/**
	 * The coordinates stay Strings. Double.parseDouble throws on null or non-numeric text, so
	 * guard before parsing hs_lng and hs_lat.
	 */
	private String hs_lng;

	private String hs_lat;

	private String min_price;

    /**
     * The three wx_ strings are independent; nothing here checks that they are set together.
     */
    private String wx_url;

    private String wx_desc;

    private String wx_title;

	/**
	 * flow_highlight and hide_lesson are ints that start at 0, so never calling their setters
	 * reads the same as setting 0.
	 */
	private int flow_highlight;

	private int hide_lesson;

	private DetailMaps maps;

	public ArrayList<Banner> getBanner() {
        return banner;
    }

    public String getAvailable (){
		return available;
	}

	public String getAvailable_time (){
		return available_time;
	}

	public String getCategory (){
		return category;
	}


	public ArrayList<Courses> getCourses (){
		return courses;
	}

	public DetailDescImages getDesc_images ()
	{
		return desc_images;
	}

	public String getDesc_url (){
		return desc_url;
	}

	public String getDistance (){
		return distance;
	}

	public ArrayList<DetailFWBZ> getFwbz (){
		return fwbz;
	}

	public String getGender (){
		return gender;
	}

	public String getHs_address (){
		return hs_address;
	}

	public String getHs_available_zone (){
		return hs_available_zone;
	}

	public String getHs_lat (){
		return hs_lat;
	}

	public String getHs_lng (){
		return hs_lng;
	}

	public String getImg (){
		return img;
	}

	public String getImg_dl() {
		return img_dl;
	}

	public String getImg_md5 (){
		return img_md5;
	}

	public String getIntro (){
		return intro;
	}

	public String getIs_fixedplace (){
		return is_fixedplace;
	}

	public String getIs_followed (){
		return is_followed;
	}

	public String getIs_homeservice (){
		return is_homeservice;
	}

	public String getIs_refund (){
		return is_refund;
	}

	public String getMin_price() {
		return min_price;
	}

	public String getRealname (){
		return realname;
	}

	public String getScores ()
	{
		return scores;
	}

	public String getService_phone ()
	{
		return service_phone;
	}

	public Summary getSummary ()
	{
		return summary;
	}

	public String[] getTags (){
		return tags;
	}

	public String getTeachage (){
		return teachage;
	}

	public String getTeacher_id (){
		return teacher_id;
	}

	public TeacherVideo getVideo ()
	{
		return video;
	}

	public String getWanfa (){
		return wanfa;
	}

	public String getWanfa_link (){
		return wanfa_link;
	}

    public String getWx_url() {
        return wx_url;
    }

    public String getWx_desc() {
        return wx_desc;
    }

    public String getWx_title() {
        return wx_title;
    }

    public GroupList getGroup_list() {
        return group_list;
    }

	public DetailMaps getMaps() {
		return maps;
	}

	public int getFlow_highlight() {
		return flow_highlight;
	}

	public void setAvailable (String available){
		this.available = available;
	}

	public void setAvailable_time (String available_time){
		this.available_time = available_time;
	}

	public void setCategory (String category){
		this.category = category;
	}

	public void setCourses (ArrayList<Courses> courses){
		this.courses = courses;
	}

	public void setDesc_images (DetailDescImages desc_images)
	{
		this.desc_images = desc_images;
	}

	public void setDesc_url (String desc_url){
		this.desc_url = desc_url;
	}

	public void setDistance (String distance){
		this.distance = distance;
	}

	public void setFwbz (ArrayList<DetailFWBZ> fwbz){
		this.fwbz = fwbz;
	}

	public void setGender (String gender){
		this.gender = gender;
	}

	public void setHs_address (String hs_address){
		this.hs_address = hs_address;
	}

	public void setHs_available_zone (String hs_available_zone){
		this.hs_available_zone = hs_available_zone;
	}

	public void setHs_lat (String hs_lat){
		this.hs_lat = hs_lat;
	}

	public void setHs_lng (String hs_lng){
		this.hs_lng = hs_lng;
	}

	public void setImg (String img){
		this.img = img;
	}

	public void setImg_dl(String img_dl) {
		this.img_dl = img_dl;
	}

	public void setImg_md5 (String img_md5){
		this.img_md5 = img_md5;
	}

	public void setIntro (String intro){
		this.intro = intro;
	}

	public void setIs_fixedplace (String is_fixedplace){
		this.is_fixedplace = is_fixedplace;
	}

	public void setIs_followed (String is_followed){
		this.is_followed = is_followed;
	}

	public void setIs_homeservice (String is_homeservice){
		this.is_homeservice = is_homeservice;
	}

	public void setIs_refund (String is_refund){
		this.is_refund = is_refund;
	}

	public void setMin_price(String min_price) {
		this.min_price = min_price;
	}

	public void setRealname (String realname){
		this.realname = realname;
	}

	public void setScores (String scores)
	{
		this.scores = scores;
	}

	public void setService_phone (String service_phone)
	{
		this.service_phone = service_phone;
	}

	public void setSummary (Summary summary)
	{
		this.summary = summary;
	}

	public void setTags (String[] tags){
		this.tags = tags;
	}

	public void setTeachage (String teachage){
		this.teachage = teachage;
	}

	public void setTeacher_id (String teacher_id){
		this.teacher_id = teacher_id;
	}

	public void setVideo (TeacherVideo video)
	{
		this.video = video;
	}

	public void setWanfa (String wanfa){
		this.wanfa = wanfa;
	}

	public void setWanfa_link (String wanfa_link){
		this.wanfa_link = wanfa_link;
	}

    public void setGroup_list(GroupList group_list) {
        this.group_list = group_list;
    }

    public void setWx_url(String wx_url) {
        this.wx_url = wx_url;
    }

    public void setWx_desc(String wx_desc) {
        this.wx_desc = wx_desc;
    }

    public void setWx_title(String wx_title) {
        this.wx_title = wx_title;
    }

    public void setBanner(ArrayList<Banner> banner) {
        this.banner = banner;
    }

	public void setMaps(DetailMaps maps) {
		this.maps = maps;
	}

	public void setFlow_highlight(int flow_highlight) {
		this.flow_highlight = flow_highlight;
	}


	/**
	 * 用户脚印
	 */
	private FootPrintList xy_list;
	public FootPrintList getXy_list() {
		return xy_list;
	}
	public void setXy_list(FootPrintList xy_list) {
		this.xy_list = xy_list;
	}

	public int getHide_lesson() {
		return hide_lesson;
	}

	public void setHide_lesson(int hide_lesson) {
		this.hide_lesson = hide_lesson;
	}
}
