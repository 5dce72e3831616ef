-- 游戏服务器的数据库 (MariaDB)
create table if not exists `user` (
	user_id int auto_increment primary key,
	user_loginname varchar(50) not null unique,
	user_password varchar(64) not null,
	user_nickname varchar(50) not null default '',
	user_shengwang int not null default 0,
	user_win int not null default 0,
	user_lose int not null default 0,
	lscount int not null default 0,
	user_mcoin int not null default 0,
	user_hcoin int not null default 0,
	user_tili int not null default 0,
	user_tili2 int not null default 0,
	user_mission_id int not null default 0,
	user_mission_status int not null default 0,
	user_progress int not null default 0,
	city int not null default 0,
	daily1 int not null default 0,
	daily2 int not null default 0
) default charset=utf8mb4;

create table if not exists hero (
	hero_id int auto_increment primary key,
	user_id int not null,
	hero_role int not null default 0,
	hero_class varchar(20) not null default '',
	hero_foster varchar(50) not null default '0,0,0,0',
	hero_lev int not null default 1,
	hero_exp int not null default 0,
	isteam int not null default 0,
	isleade int not null default 0,
	pos int not null default 0
) default charset=utf8mb4;

-- 列的顺序与按位置插入的语句一致
create table if not exists bag (
	id int auto_increment primary key,
	goods_id int not null,
	count int not null default 1,
	goods_lev int not null default 1,
	hero_id int null,
	user_id int not null
) default charset=utf8mb4;

create table if not exists skill (
	id int auto_increment primary key,
	skill_id int not null,
	skill_pos int not null default 0,
	hero_id int not null,
	user_id int not null,
	skill_lev int not null default 1,
	skill_class varchar(20) null
) default charset=utf8mb4;

create table if not exists friend (
	user_id int not null,
	friend_id int not null
) default charset=utf8mb4;

create table if not exists message (
	msg_id int auto_increment primary key,
	user_id_from int not null,
	user_id_to int not null,
	msg_context varchar(500) not null default '',
	send_time datetime not null,
	nick_name varchar(50) not null default ''
) default charset=utf8mb4;

create table if not exists mission (
	user_id int primary key,
	buy_tili int not null default 0,
	battle_count int not null default 0,
	tizhanli int not null default 0,
	tiaozhanfuben int not null default 0,
	qianghua_count int not null default 0,
	shengji_count int not null default 0,
	kezhan_count int not null default 0,
	prize int not null default 0
) default charset=utf8mb4;

create table if not exists jjrank (
	rank int auto_increment primary key,
	user_id int not null
) default charset=utf8mb4;

create table if not exists jingji (
	id int auto_increment primary key,
	user_id int not null,
	time datetime not null,
	enemy_id int not null,
	result int not null default 0,
	rank int not null default 0
) default charset=utf8mb4;

create table if not exists jjresult (
	user_id int primary key,
	rank int not null default 0,
	status int not null default 0
) default charset=utf8mb4;

create table if not exists cpparam (
	id int auto_increment primary key,
	cpserviceid varchar(50) not null
) default charset=utf8mb4;

create table if not exists smsbuy (
	buyid int auto_increment primary key,
	user_id int not null,
	goods_id int not null,
	cpserviceid varchar(50) not null,
	consumecode varchar(20) not null,
	cpparam varchar(16) not null,
	createtime datetime not null,
	hret int not null default -2,
	status int null,
	transido varchar(50) null,
	versionid varchar(20) null
) default charset=utf8mb4;

create table if not exists unread (
	id int auto_increment primary key,
	user_id int not null,
	cpparam varchar(16) not null,
	msg text not null
) default charset=utf8mb4;

-- 排行: 按主角等级, 再按经验
create or replace view v_runk as
	select `user`.user_id, `user`.user_nickname nickname, hero.hero_class code, hero.hero_lev dj, hero.hero_exp jy
	from `user` inner join hero on hero.user_id = `user`.user_id and hero.isleade = 1
	order by hero.hero_lev desc, hero.hero_exp desc;
