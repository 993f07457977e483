-- The song catalogue bundled with the app. tools/make-defaultdb.py runs this file into an SQLite
-- database and splits it into assets/defaultdb/konebox_db.db.part1..part74, which DBCopy joins
-- into databases/konebox_db.db on the first launch. Tables and columns are those of the entities
-- (model/music, model/viewing) and of the raw SQL of the screens; the box's update
-- (UpdateDataTask) later replaces the whole database.
PRAGMA user_version = 2;

-- LANGUAGE: 1 Mandarin, 2 Cantonese, 3 English, 4 Japanese, 5 Korean, 6 Hokkien, 9 dialect, 0 other.
-- SONGSORT: a song_class id. SONGSIZE: words in the title. SINGER: several joined by '@' or '/'.
-- SONGTYPE ending in 1: a K-song (scored). LOCALPATH '0': only a cloud copy on the box.
CREATE TABLE songs (SONGID TEXT PRIMARY KEY, DVD_VCD INTEGER, SONG TEXT, VOL INTEGER, LANGUAGE INTEGER,
  SONGSORT INTEGER, SONGSIZE INTEGER, SINGER TEXT, FIRSTCHAR TEXT, CLICKNUM INTEGER, SONGTYPE INTEGER, LOCALPATH TEXT);
INSERT INTO songs VALUES ('10001', 1, '月光下的路', 60, 1, 1, 5, '林晓峰', 'YGXDL', 950, 1, '1');
INSERT INTO songs VALUES ('10002', 1, '春风十里', 60, 1, 1, 4, '陈雨', 'CFSL', 820, 11, '1');
INSERT INTO songs VALUES ('10003', 0, '远方的你', 55, 1, 19, 4, '林晓峰', 'YFDN', 610, 0, '1');
INSERT INTO songs VALUES ('10004', 1, '新年快乐', 70, 1, 22, 4, '蓝天乐队', 'XNKL', 400, 1, '1');
INSERT INTO songs VALUES ('10005', 1, '我们的歌', 60, 1, 8, 4, '林晓峰@陈雨', 'WMDG', 700, 1, '1');
INSERT INTO songs VALUES ('10006', 1, '海边的风', 65, 2, 1, 4, '周明', 'HBDF', 1500, 1, '1');
INSERT INTO songs VALUES ('10007', 0, '夜色', 60, 2, 1, 2, '何志强', 'YS', 300, 0, '1');
INSERT INTO songs VALUES ('10008', 1, '一起走', 60, 1, 8, 3, '周明/王佳怡', 'YQZ', 880, 11, '1');
INSERT INTO songs VALUES ('10009', 0, '小星星', 50, 1, 18, 3, '陈雨', 'XXX', 120, 0, '1');
INSERT INTO songs VALUES ('10010', 1, '跳起来', 75, 1, 23, 3, '蓝天乐队', 'TQL', 260, 1, '0');
INSERT INTO songs VALUES ('10011', 1, 'Summer Rain', 60, 3, 1, 2, 'Tom Green', 'SR', 540, 1, '1');
INSERT INTO songs VALUES ('10012', 0, 'Blue Night', 60, 3, 11, 2, 'Anna Bell', 'BN', 480, 0, '1');
INSERT INTO songs VALUES ('10013', 1, 'Hello Friend', 60, 3, 1, 2, 'Tom Green@Anna Bell', 'HF', 330, 11, '1');
INSERT INTO songs VALUES ('10014', 0, '樱之歌', 55, 4, 1, 3, '山田花子', 'YZG', 210, 0, '1');
INSERT INTO songs VALUES ('10015', 1, '首尔之夜', 60, 5, 1, 4, '金敏', 'SEZY', 390, 1, '1');
INSERT INTO songs VALUES ('10016', 0, '星光', 70, 5, 23, 2, '星光组合', 'XG', 450, 0, '1');
INSERT INTO songs VALUES ('10017', 1, '阿公的茶', 60, 6, 19, 4, '黄阿明', 'AGDC', 80, 1, '1');
INSERT INTO songs VALUES ('10018', 0, '梨园春', 50, 9, 13, 3, '陈雨', 'LYC', 50, 0, '1');
INSERT INTO songs VALUES ('10019', 0, '红旗飘飘', 65, 1, 12, 4, '蓝天乐队', 'HQPP', 150, 0, '1');
INSERT INTO songs VALUES ('10020', 1, '心跳', 60, 1, 1, 2, '王佳怡', 'XT', 760, 1, '1');
INSERT INTO songs VALUES ('10021', 0, '雨中漫步', 60, 2, 1, 4, '王佳怡', 'YZMB', 640, 0, '1');
INSERT INTO songs VALUES ('10022', 1, '再见', 60, 1, 1, 2, '周明', 'ZJ', 1100, 11, '1');
INSERT INTO songs VALUES ('10023', 1, 'Dance Tonight', 75, 3, 23, 2, '星光组合', 'DT', 220, 1, '0');
INSERT INTO songs VALUES ('10024', 1, '恭喜发财', 70, 2, 22, 4, '何志强', 'GXFC', 330, 1, '1');
INSERT INTO songs VALUES ('10025', 0, '舞动青春', 75, 1, 11, 4, '林晓峰', 'WDQC', 180, 0, '1');
INSERT INTO songs VALUES ('10026', 0, '故乡的云', 55, 1, 19, 4, '林晓峰', 'GXDY', 35, 10, '1');
INSERT INTO songs VALUES ('DHD0001', 1, '春风十里(Live)', 60, 1, 1, 4, '陈雨', 'CFSL', 90, 0, '1');

-- REGION: 1 mainland, 2 Hong Kong, 5 Taiwan, 6 Singapore/Malaysia, 4 Japan, 7 Korea, 8 Europe/America.
-- SEX: ' 1 ' male, ' 2 ' female, ' 3 ' group (padded, as the singer screens query it). HIT: popularity.
CREATE TABLE singers (SINGERID TEXT PRIMARY KEY, SINGER TEXT, FIRSTCHAR TEXT, HIT INTEGER, REGION TEXT, SEX TEXT);
INSERT INTO singers VALUES ('S001', '林晓峰', 'LXF', 980, '1', ' 1 ');
INSERT INTO singers VALUES ('S002', '陈雨', 'CY', 860, '1', ' 2 ');
INSERT INTO singers VALUES ('S003', '周明', 'ZM', 1200, '2', ' 1 ');
INSERT INTO singers VALUES ('S004', '王佳怡', 'WJY', 720, '2', ' 2 ');
INSERT INTO singers VALUES ('S005', '蓝天乐队', 'LTYD', 540, '1', ' 3 ');
INSERT INTO singers VALUES ('S006', 'Tom Green', 'TG', 300, '8', ' 1 ');
INSERT INTO singers VALUES ('S007', 'Anna Bell', 'AB', 410, '8', ' 2 ');
INSERT INTO singers VALUES ('S008', '山田花子', 'STHZ', 150, '4', ' 2 ');
INSERT INTO singers VALUES ('S009', '金敏', 'JM', 260, '7', ' 1 ');
INSERT INTO singers VALUES ('S010', '何志强', 'HZQ', 90, '2', ' 1 ');
INSERT INTO singers VALUES ('S011', '星光组合', 'XGZH', 330, '7', ' 3 ');
INSERT INTO singers VALUES ('S012', '黄阿明', 'HAM', 60, '5', ' 1 ');

-- classId: '0' song categories, '1' film categories.
CREATE TABLE song_class (id INTEGER PRIMARY KEY, classId TEXT, name TEXT);
INSERT INTO song_class VALUES (1, '0', '流行');
INSERT INTO song_class VALUES (8, '0', '合唱');
INSERT INTO song_class VALUES (11, '0', 'DISCO');
INSERT INTO song_class VALUES (12, '0', '革命歌曲');
INSERT INTO song_class VALUES (13, '0', '戏曲');
INSERT INTO song_class VALUES (18, '0', '儿童');
INSERT INTO song_class VALUES (19, '0', '民歌');
INSERT INTO song_class VALUES (22, '0', '喜庆歌');
INSERT INTO song_class VALUES (23, '0', '舞曲');
INSERT INTO song_class VALUES (38, '1', '大陆电影');
INSERT INTO song_class VALUES (39, '1', '港台电影');

CREATE TABLE language_class (id INTEGER PRIMARY KEY, name TEXT);
INSERT INTO language_class VALUES (1, '国语');
INSERT INTO language_class VALUES (2, '粤语');
INSERT INTO language_class VALUES (3, '英语');
INSERT INTO language_class VALUES (4, '日语');
INSERT INTO language_class VALUES (5, '韩语');
INSERT INTO language_class VALUES (6, '闽南语');
INSERT INTO language_class VALUES (9, '方言');
INSERT INTO language_class VALUES (0, '其它语言');

-- area/sex are the codes SingerActivity turns into a condition on singers (88/8 all, 77/7 Chinese,
-- 1256/2 Chinese women, 4/9 Japan and Korea, 8/9 Europe and America, 3/1 and 3/2 foreign men and
-- women, -1/3 groups).
CREATE TABLE singer_class (id INTEGER PRIMARY KEY, name TEXT, area TEXT, sex TEXT);
INSERT INTO singer_class VALUES (1, '全部歌星', '88', '8');
INSERT INTO singer_class VALUES (2, '华语歌星', '77', '7');
INSERT INTO singer_class VALUES (3, '华语女星', '1256', '2');
INSERT INTO singer_class VALUES (4, '日韩歌星', '4', '9');
INSERT INTO singer_class VALUES (5, '欧美歌星', '8', '9');
INSERT INTO singer_class VALUES (6, '外国男星', '3', '1');
INSERT INTO singer_class VALUES (7, '外国女星', '3', '2');
INSERT INTO singer_class VALUES (8, '乐队组合', '-1', '3');

-- DBID: the film's id at the movie information service. year and country are read by LocalMovieDao.
CREATE TABLE films (FILMID TEXT PRIMARY KEY, FIRSTCHAR TEXT, DBID TEXT, FILM TEXT, CLICKNUM INTEGER, LOCALPATH TEXT,
  FILMTYPE TEXT, DVD_VCD TEXT, FILMSORT TEXT, VOL TEXT, DURATION TEXT, AVERAGE TEXT, kind TEXT, year TEXT, country TEXT);
INSERT INTO films VALUES ('F0001', 'XRZC', 'DB1001', '夏日之城', 120, '1', '剧情/爱情', '1', '38', '60', '5820', '7.9', '电影', '2014', '大陆');
INSERT INTO films VALUES ('F0002', 'HGFY', 'DB1002', '海港风云', 90, '1', '动作/犯罪', '1', '39', '60', '6300', '7.2', '电影', '2013', '香港');
INSERT INTO films VALUES ('F0003', 'SR', 'DB1003', 'Star Road', 200, '0', '科幻', '1', '30', '65', '7200', '8.1', '电影', '2015', '美国');
INSERT INTO films VALUES ('F0004', 'YHCZ', 'DB1004', '樱花车站', 45, '1', '爱情', '1', '30', '60', '5400', '7.5', '电影', '2012', '日本');
INSERT INTO films VALUES ('F0005', 'BFLX', 'DB1005', '北方来信', 30, '1', '剧情', '1', '38', '60', '6000', '6.8', '电影', '2008', '大陆');
INSERT INTO films VALUES ('F0006', 'SMZZ', 'DB1006', '沙漠之舟', 15, '1', '冒险', '1', '30', '60', '6600', '7.0', '电影', '2011', '法国');
