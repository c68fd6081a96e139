-- The clip database that DbHelper opens from assets/databases/fenvozo (built by sqlite3 in the pom).
-- zsvitem holds categories (Z_ENT 2, ZTYPE 'region' or 'theme') and clips (Z_ENT 3) in one table;
-- z_2clips links categories to their clips by _id. Clips of a route play in ZUNIQUEID order.
-- Unique ids starting with "hd" are HD clips; ZRANKEDCLIP is the bestseller rank (null: unranked).

PRAGMA user_version = 1;

CREATE TABLE zsvitem (
	_id INTEGER PRIMARY KEY,
	Z_ENT INTEGER,
	Z_OPT INTEGER,
	ZCLIPINROUTE INTEGER,
	ZGIFT INTEGER,
	ZOWNED INTEGER,
	ZROUTE INTEGER,
	ZTEASER INTEGER,
	ZRANKEDCLIP INTEGER,
	ZDURATION INTEGER,
	ZLATITUDE FLOAT,
	ZLONGITUDE FLOAT,
	ZUNIQUEID VARCHAR,
	ZIMGCLIPID VARCHAR,
	ZTITLE_DE VARCHAR,
	ZTITLE_EN VARCHAR,
	ZTYPE VARCHAR,
	ZKEYWORDS VARCHAR,
	ZTEXT_DE VARCHAR,
	ZTEXT_EN VARCHAR,
	ZTITLE VARCHAR,
	ZENCODED INTEGER
);

CREATE TABLE z_2clips (
	z_2categories INTEGER,
	z_3clips INTEGER,
	PRIMARY KEY (z_2categories, z_3clips)
);

CREATE TABLE z_primarykey (
	Z_ENT INTEGER PRIMARY KEY,
	Z_NAME VARCHAR,
	Z_SUPER INTEGER,
	Z_MAX INTEGER
);

-- regions and themes
INSERT INTO zsvitem (_id, Z_ENT, Z_OPT, ZUNIQUEID, ZIMGCLIPID, ZTITLE_DE, ZTITLE_EN, ZTYPE, ZTITLE) VALUES
	(1, 2, 1, 'valais', 'hdmatterhorn01', 'Wallis', 'Valais', 'region', 'Valais'),
	(2, 2, 1, 'grisons', 'hdstmoritz01', 'Graubünden', 'Grisons', 'region', 'Grisons'),
	(3, 2, 1, 'ticino', 'lugano01', 'Tessin', 'Ticino', 'region', 'Ticino'),
	(4, 2, 1, 'centralswitzerland', 'luzern01', 'Zentralschweiz', 'Central Switzerland', 'region', 'Central Switzerland'),
	(5, 2, 1, 'mountains', 'aletsch03', 'Berge', 'Mountains', 'theme', 'Mountains'),
	(6, 2, 1, 'lakes', 'locarno02', 'Seen', 'Lakes', 'theme', 'Lakes'),
	(7, 2, 1, 'railways', 'bernina03', 'Bahnen', 'Railways', 'theme', 'Railways');

-- clips
INSERT INTO zsvitem (_id, Z_ENT, Z_OPT, ZCLIPINROUTE, ZGIFT, ZOWNED, ZROUTE, ZTEASER, ZRANKEDCLIP, ZDURATION,
		ZLATITUDE, ZLONGITUDE, ZUNIQUEID, ZIMGCLIPID, ZTITLE_DE, ZTITLE_EN, ZKEYWORDS, ZTEXT_DE, ZTEXT_EN, ZTITLE, ZENCODED) VALUES
	(8, 3, 1, 2, 0, 0, 1, 0, 2, 185, 45.9763, 7.6586, 'hdmatterhorn01', 'hdmatterhorn01', 'Matterhorn', 'Matterhorn',
		'matterhorn berg gipfel mountain peak zermatt',
		'Der Matterhorngipfel aus der Luft.', 'The summit of the Matterhorn from the air.', 'Matterhorn', 1),
	(9, 3, 1, 3, 0, 0, 1, 0, NULL, 142, 46.0207, 7.7491, 'zermatt02', 'zermatt02', 'Zermatt', 'Zermatt',
		'zermatt dorf village gornergrat bahn railway',
		'Das autofreie Dorf am Fuss des Matterhorns.', 'The car-free village below the Matterhorn.', 'Zermatt', 1),
	(10, 3, 1, 1, 0, 0, 1, 0, NULL, 203, 46.5000, 8.0300, 'aletsch03', 'aletsch03', 'Aletschgletscher', 'Aletsch Glacier',
		'aletsch gletscher glacier eis ice',
		'Der grösste Gletscher der Alpen.', 'The largest glacier of the Alps.', 'Aletsch Glacier', 1),
	(11, 3, 1, 2, 0, 0, 2, 0, NULL, 167, 46.4983, 9.8390, 'hdstmoritz01', 'hdstmoritz01', 'St. Moritz', 'St. Moritz',
		'st moritz see lake engadin',
		'Der St. Moritzersee im Oberengadin.', 'Lake St. Moritz in the Upper Engadine.', 'St. Moritz', 1),
	(12, 3, 1, 1, 0, 0, 2, 0, NULL, 131, 46.5010, 9.8450, 'engadin02', 'engadin02', 'Engadin', 'Engadine',
		'engadin tal valley berg mountain',
		'Das Hochtal des Inns.', 'The high valley of the Inn.', 'Engadine', 1),
	(13, 3, 1, 3, 0, 0, 2, 0, NULL, 224, 46.4097, 10.0214, 'bernina03', 'bernina03', 'Berninapass', 'Bernina Pass',
		'bernina pass bahn railway berg mountain',
		'Die Berninabahn über den Pass.', 'The Bernina railway crossing the pass.', 'Bernina Pass', 1),
	(14, 3, 1, 1, 0, 0, 3, 0, 3, 158, 46.0037, 8.9511, 'lugano01', 'lugano01', 'Lugano', 'Lugano',
		'lugano see lake stadt city',
		'Die Stadt am Luganersee.', 'The town on Lake Lugano.', 'Lugano', 1),
	(15, 3, 1, 2, 0, 0, 3, 0, NULL, 119, 46.1709, 8.7995, 'locarno02', 'locarno02', 'Locarno', 'Locarno',
		'locarno see lake maggiore',
		'Locarno am Lago Maggiore.', 'Locarno on Lake Maggiore.', 'Locarno', 1),
	(16, 3, 1, NULL, 0, 0, NULL, 0, NULL, 176, 47.0502, 8.3093, 'luzern01', 'luzern01', 'Luzern', 'Lucerne',
		'luzern lucerne see lake kapellbrücke bridge',
		'Die Kapellbrücke in Luzern.', 'The Chapel Bridge in Lucerne.', 'Lucerne', 1),
	(17, 3, 1, NULL, 0, 0, NULL, 0, 1, 210, 46.9790, 8.2550, 'pilatus02', 'pilatus02', 'Pilatus', 'Pilatus',
		'pilatus berg mountain zahnradbahn cog railway',
		'Die steilste Zahnradbahn der Welt.', 'The steepest cog railway in the world.', 'Pilatus', 1);

-- region and theme of each clip (Ticino has no railway clip)
INSERT INTO z_2clips (z_2categories, z_3clips) VALUES
	(1, 8), (1, 9), (1, 10),
	(2, 11), (2, 12), (2, 13),
	(3, 14), (3, 15),
	(4, 16), (4, 17),
	(5, 8), (5, 10), (5, 12), (5, 13), (5, 17),
	(6, 11), (6, 14), (6, 15), (6, 16),
	(7, 9), (7, 13), (7, 17);

INSERT INTO z_primarykey (Z_ENT, Z_NAME, Z_SUPER, Z_MAX) VALUES
	(1, 'Item', 0, 17),
	(2, 'Category', 1, 7),
	(3, 'Clip', 1, 17);
