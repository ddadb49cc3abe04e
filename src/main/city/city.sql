-- Provinces, cities and areas for res/raw/city (copied by dao/DBManager to cicy.s3db).
CREATE TABLE province (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE city (id INTEGER PRIMARY KEY, province_id INTEGER NOT NULL, name TEXT NOT NULL);
CREATE TABLE area (id INTEGER PRIMARY KEY, city_id INTEGER NOT NULL, name TEXT NOT NULL);

INSERT INTO province VALUES (1, '北京市');
INSERT INTO province VALUES (2, '上海市');
INSERT INTO province VALUES (3, '广东省');
INSERT INTO province VALUES (4, '浙江省');

INSERT INTO city VALUES (1, 1, '北京市');
INSERT INTO city VALUES (2, 2, '上海市');
INSERT INTO city VALUES (3, 3, '广州市');
INSERT INTO city VALUES (4, 3, '深圳市');
INSERT INTO city VALUES (5, 4, '杭州市');
INSERT INTO city VALUES (6, 4, '宁波市');

INSERT INTO area VALUES (1, 1, '东城区');
INSERT INTO area VALUES (2, 1, '西城区');
INSERT INTO area VALUES (3, 1, '朝阳区');
INSERT INTO area VALUES (4, 1, '海淀区');
INSERT INTO area VALUES (5, 2, '黄浦区');
INSERT INTO area VALUES (6, 2, '徐汇区');
INSERT INTO area VALUES (7, 2, '浦东新区');
INSERT INTO area VALUES (8, 3, '越秀区');
INSERT INTO area VALUES (9, 3, '海珠区');
INSERT INTO area VALUES (10, 3, '天河区');
INSERT INTO area VALUES (11, 4, '罗湖区');
INSERT INTO area VALUES (12, 4, '福田区');
INSERT INTO area VALUES (13, 4, '南山区');
INSERT INTO area VALUES (14, 5, '上城区');
INSERT INTO area VALUES (15, 5, '西湖区');
INSERT INTO area VALUES (16, 5, '滨江区');
INSERT INTO area VALUES (17, 6, '海曙区');
INSERT INTO area VALUES (18, 6, '鄞州区');
