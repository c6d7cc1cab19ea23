-- Stands in for the map data broker's database content: the map configuration (_gmx_style), the
-- symbol and pattern images (_gmx_image) and four small feature tables around Seoul City Hall in
-- Korean TM, GRS80, central origin 38N 127E, FN 500000, FE 200000 (EPSG:5181), the tile base of
-- calnovan.view.DaumMap. Loaded by stubs/db.sh; every run resets the tables to this content.

SET client_min_messages = warning;

DROP TABLE IF EXISTS _gmx_style, _gmx_image, gmx_poi, gmx_road, gmx_block, gmx_district;

CREATE TABLE _gmx_style (
	_owner    varchar(40) NOT NULL,
	_title    varchar(80) NOT NULL,
	_applied  char(1) NOT NULL DEFAULT 'F',
	_contents text NOT NULL,
	PRIMARY KEY (_owner, _title)
);

-- _type 'S' symbol, 'P' fill pattern (MapCfgManager.loadImages)
CREATE TABLE _gmx_image (
	_type  char(1) NOT NULL,
	_name  varchar(40) NOT NULL,
	_image bytea NOT NULL,
	PRIMARY KEY (_type, _name)
);

CREATE TABLE gmx_poi (
	_gid   bigint PRIMARY KEY,
	poi_id varchar(10) NOT NULL UNIQUE,
	name   varchar(60),
	kind   varchar(20),
	geom   geometry(Point, 5181) NOT NULL
);

CREATE TABLE gmx_road (
	_gid    bigint PRIMARY KEY,
	road_id varchar(10) NOT NULL UNIQUE,
	name    varchar(60),
	grade   varchar(10),
	geom    geometry(LineString, 5181) NOT NULL
);

CREATE TABLE gmx_block (
	_gid     bigint PRIMARY KEY,
	block_id varchar(10) NOT NULL UNIQUE,
	name     varchar(60),
	use_type varchar(20),
	geom     geometry(Polygon, 5181) NOT NULL
);

CREATE TABLE gmx_district (
	_gid    bigint PRIMARY KEY,
	dist_id varchar(10) NOT NULL UNIQUE,
	name    varchar(60),
	pop     integer,
	geom    geometry(MultiPolygon, 5181) NOT NULL
);

CREATE INDEX gmx_poi_geom ON gmx_poi USING gist (geom);
CREATE INDEX gmx_road_geom ON gmx_road USING gist (geom);
CREATE INDEX gmx_block_geom ON gmx_block USING gist (geom);
CREATE INDEX gmx_district_geom ON gmx_district USING gist (geom);

INSERT INTO gmx_poi VALUES
	(1, 'P001', 'City Hall',       'office',   ST_GeomFromText('POINT(198056 451885)', 5181)),
	(2, 'P002', 'Deoksu Palace',   'landmark', ST_GeomFromText('POINT(197800 451850)', 5181)),
	(3, 'P003', 'Plaza Hotel',     'shop',     ST_GeomFromText('POINT(198250 451780)', 5181)),
	(4, 'P004', 'Jeongdong School','school',   ST_GeomFromText('POINT(197500 452050)', 5181)),
	(5, 'P005', 'Myeongdong Market','shop',    ST_GeomFromText('POINT(198800 451700)', 5181)),
	(6, 'P006', 'Gwanghwamun',     'landmark', ST_GeomFromText('POINT(198000 452600)', 5181));

INSERT INTO gmx_road VALUES
	(1, 'R001', 'Sejong-daero',  'main', ST_GeomFromText('LINESTRING(198000 452700, 198050 451900, 198150 451200)', 5181)),
	(2, 'R002', 'Eulji-ro',      'main', ST_GeomFromText('LINESTRING(197300 451600, 198100 451650, 199100 451700)', 5181)),
	(3, 'R003', 'Jeongdong-gil', 'sub',  ST_GeomFromText('LINESTRING(197400 452200, 197700 451950, 197850 451700)', 5181)),
	(4, 'R004', 'Mugyo-ro',      'sub',  ST_GeomFromText('LINESTRING(198200 452300, 198400 451950, 198900 451900)', 5181));

INSERT INTO gmx_block VALUES
	(1, 'B001', 'Seoul Plaza',  'park',        ST_GeomFromText('POLYGON((197980 451840, 198120 451840, 198120 451940, 197980 451940, 197980 451840))', 5181)),
	(2, 'B002', 'Palace Garden','park',        ST_GeomFromText('POLYGON((197650 451750, 197900 451750, 197900 451980, 197650 451980, 197650 451750))', 5181)),
	(3, 'B003', 'Office Block', 'office',      ST_GeomFromText('POLYGON((198300 452000, 198600 452000, 198600 452250, 198300 452250, 198300 452000))', 5181)),
	(4, 'B004', 'Housing',      'residential', ST_GeomFromText('POLYGON((197200 452300, 197600 452300, 197600 452600, 197200 452600, 197200 452300),(197350 452400, 197350 452500, 197450 452500, 197450 452400, 197350 452400))', 5181));

INSERT INTO gmx_district VALUES
	(1, 'D001', 'Jung-gu West', 48000, ST_GeomFromText('MULTIPOLYGON(((197050 451050, 197950 451050, 197950 451550, 197050 451550, 197050 451050)),((197100 452650, 197600 452650, 197600 452750, 197100 452750, 197100 452650)))', 5181)),
	(2, 'D002', 'Jung-gu East', 75000, ST_GeomFromText('MULTIPOLYGON(((198250 451050, 199150 451050, 199150 451550, 198250 451550, 198250 451050)),((198700 452300, 199100 452300, 199100 452700, 198700 452700, 198700 452300)))', 5181));

-- 16x16 red disc symbol and 8x8 diagonal-line pattern, both PNG with transparency
INSERT INTO _gmx_image VALUES
	('S', 'poi', decode('iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAAU0lEQVR4Xs2NQQoAIAgEe4n/f1R/qZvUqKFQ0MCe3Flb+5IuMqKwa6DghY7C4il0S7I7wqMHO/cGeIhgb/mfG2Hn7UAm20B1hK7Cohc6BgolucoEdSRicPi8Zq0AAAAASUVORK5CYII=', 'base64')),
	('P', 'grass', decode('iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAF0lEQVR4XmNgwAcqGP6jCyHAMJJkYAAAAi4LuTrgh6wAAAAASUVORK5CYII=', 'base64'));

-- The map configuration MapViewTest loads (MapCfgManager.loadStyle(node "gmx", owner "admin",
-- title "<password>")). Colours are decimal RGB. Layers reach the broker stand-in at
-- http://127.0.0.1:8080/gmx/ACME; the DaumMap tiles go through it too (SVC=GetOpenMap2).
INSERT INTO _gmx_style (_owner, _title, _applied, _contents) VALUES ('admin', '<password>', 'T', $cfg$<?xml version='1.0' encoding='UTF-8'?>
<MapConfiguration name="Seoul sample">
<StyleDefinition>
	<Style name="poi">
		<Text font="Dialog" style="1" minSize="12" maxSize="12" color="0" haloColor="16777215" haloSize="2" align="BOTTOM"/>
		<Symbol name="poi" minSize="16" maxSize="16" color="14426654"/>
	</Style>
	<Style name="poi_school">
		<Text font="Dialog" style="1" minSize="12" maxSize="12" color="0" haloColor="16777215" haloSize="2" align="BOTTOM"/>
		<Symbol name="poi" minSize="16" maxSize="16" color="1981066"/>
	</Style>
	<Style name="road">
		<Text font="Dialog" style="0" minSize="11" maxSize="11" color="4210752" haloColor="16777215" haloSize="2"/>
		<Line type="ONE_LINE_SOLID" width="3" color="15753216"/>
	</Style>
	<Style name="road_sub">
		<Text font="Dialog" style="0" minSize="11" maxSize="11" color="4210752" haloColor="16777215" haloSize="2"/>
		<Line type="ONE_LINE_DASH" width="2" color="8421504"/>
	</Style>
	<Style name="block">
		<Text font="Dialog" style="0" minSize="11" maxSize="11" color="0"/>
		<Line type="ONE_LINE_SOLID" width="1" color="4210752"/>
		<Fill color="13421772" opacity="0.8"/>
	</Style>
	<Style name="block_park">
		<Text font="Dialog" style="0" minSize="11" maxSize="11" color="25600"/>
		<Line type="ONE_LINE_SOLID" width="1" color="25600"/>
		<Fill color="3381555" pattern="grass" opacity="0.8"/>
	</Style>
	<Style name="block_office">
		<Text font="Dialog" style="0" minSize="11" maxSize="11" color="0"/>
		<Line type="ONE_LINE_SOLID" width="1" color="1981066"/>
		<Fill color="8900346" opacity="0.8"/>
	</Style>
	<Style name="district">
		<Text font="Dialog" style="1" minSize="14" maxSize="14" color="9109504"/>
		<Line type="ONE_LINE_DASH_DOT" width="2" color="9109504"/>
		<Fill color="16770229"/>
	</Style>
</StyleDefinition>
<MapDefinition>
	<FullExtent minx="190000" miny="440000" maxx="210000" maxy="460000"/>
	<InitExtent minx="197000" miny="451000" maxx="199200" maxy="452800"/>
	<Scale min="500" max="200000"/>
	<ThreadPool value="10"/>
	<DrawWithAutoRefresh value="true"/>
	<LabelCollisionLevel value="LAYER"/>
	<Connectors>
		<BrokerConnector name="acme" url="http://127.0.0.1:8080/gmx/ACME" node="gmx"/>
	</Connectors>
	<MapCrs epsg="5181">
		<MapEllipsoid name="GRS80" a="6378137.0" f="298.257222101"/>
		<MapBase name="5181" xn="500000.0" ye="200000.0" lat="38.0" lon="127.0" sf="1.0"/>
	</MapCrs>
</MapDefinition>
<LayerDefinition>
	<LayerGroup>
		<GroupItem name="base" index="0"/>
		<GroupItem name="feature" index="1"/>
	</LayerGroup>
	<Layer dataset="DaumMap" layerName="daum" groupName="base" zIndex="0" type="200" connector="acme" visible="true" minScale="0" maxScale="10000000">
		<AppParam xOffset="0" yOffset="0" ver="">
			<Ellipsoid name="GRS80" a="6378137.0" f="298.257222101"/>
			<Base name="5181" xn="500000.0" ye="200000.0" lat="38.0" lon="127.0" sf="1.0"/>
		</AppParam>
	</Layer>
	<Layer dataset="gmx_district" layerId="district" layerName="district" groupName="feature" zIndex="10" type="6" nodeName="gmx" connector="acme" cachable="true" visible="true" selectable="true" minScale="0" maxScale="200000" crs="5181">
		<Extent pkey="dist_id">
			<ExtentItem name="_gid" type="LONG" alias="GID"/>
			<ExtentItem name="dist_id" type="STRING" alias="ID" visible="true"/>
			<ExtentItem name="name" type="STRING" alias="Name" visible="true"/>
			<ExtentItem name="pop" type="INTEGER" alias="Population" visible="true"/>
			<ExtentItem name="geom" type="GMX" alias="Shape"/>
		</Extent>
		<Style default="district" theme="false"/>
		<Label visible="true" angled="false">
			<LabelItem column="name" minScale="0" maxScale="100000"/>
		</Label>
		<Menu visible="true" minScale="0" maxScale="200000">
			<MenuItem name="District info" cmd="INFO"/>
		</Menu>
	</Layer>
	<Layer dataset="gmx_block" layerId="block" layerName="block" groupName="feature" zIndex="20" type="3" nodeName="gmx" connector="acme" cachable="true" visible="true" selectable="true" minScale="0" maxScale="100000" crs="5181">
		<Extent pkey="block_id">
			<ExtentItem name="_gid" type="LONG" alias="GID"/>
			<ExtentItem name="block_id" type="STRING" alias="ID" visible="true"/>
			<ExtentItem name="name" type="STRING" alias="Name" visible="true"/>
			<ExtentItem name="use_type" type="STRING" alias="Use" visible="true"/>
			<ExtentItem name="geom" type="WKB" alias="Shape"/>
		</Extent>
		<Style default="block" theme="true" themeColumn="use_type" range="false">
			<StyleItem seq="1" name="Park" value="park" style="block_park" visible="true"/>
			<StyleItem seq="2" name="Office" value="office" style="block_office" visible="true"/>
		</Style>
		<Label visible="true" angled="false">
			<LabelItem column="name" minScale="0" maxScale="20000"/>
		</Label>
		<Menu visible="true" minScale="0" maxScale="100000">
			<MenuItem name="Block info" cmd="INFO"/>
			<MenuItem name="Buffer 50m" cmd="BUFFER"/>
		</Menu>
	</Layer>
	<Layer dataset="gmx_road" layerId="road" layerName="road" groupName="feature" zIndex="30" type="2" nodeName="gmx" connector="acme" cachable="true" visible="true" selectable="true" minScale="0" maxScale="100000" crs="5181">
		<Extent pkey="road_id">
			<ExtentItem name="_gid" type="LONG" alias="GID"/>
			<ExtentItem name="road_id" type="STRING" alias="ID" visible="true"/>
			<ExtentItem name="name" type="STRING" alias="Name" visible="true"/>
			<ExtentItem name="grade" type="STRING" alias="Grade" visible="true"/>
			<ExtentItem name="geom" type="GMX" alias="Shape"/>
		</Extent>
		<Style default="road" theme="true" themeColumn="grade" range="false">
			<StyleItem seq="1" name="Sub road" value="sub" style="road_sub" visible="true"/>
		</Style>
		<Label visible="true" angled="true">
			<LabelItem column="name" minScale="0" maxScale="20000"/>
		</Label>
		<Menu visible="true" minScale="0" maxScale="100000">
			<MenuItem name="Road info" cmd="INFO"/>
		</Menu>
	</Layer>
	<Layer dataset="gmx_poi" layerId="poi" layerName="poi" groupName="feature" zIndex="40" type="1" nodeName="gmx" connector="acme" cachable="true" visible="true" selectable="true" minScale="0" maxScale="100000" crs="5181">
		<Extent pkey="poi_id">
			<ExtentItem name="_gid" type="LONG" alias="GID"/>
			<ExtentItem name="poi_id" type="STRING" alias="ID" visible="true"/>
			<ExtentItem name="name" type="STRING" alias="Name" visible="true"/>
			<ExtentItem name="kind" type="STRING" alias="Kind" visible="true"/>
			<ExtentItem name="geom" type="WKB" alias="Shape"/>
		</Extent>
		<Style default="poi" theme="true" themeColumn="kind" range="false">
			<StyleItem seq="1" name="School" value="school" style="poi_school" visible="true"/>
		</Style>
		<Label visible="true" angled="false">
			<LabelItem column="name" minScale="0" maxScale="50000"/>
		</Label>
		<Symbol visible="true" angled="false" minScale="0" maxScale="100000"/>
		<Menu visible="true" minScale="0" maxScale="100000">
			<MenuItem name="POI info" cmd="INFO"/>
			<MenuItem name="Search nearby" cmd="SEARCH"/>
		</Menu>
	</Layer>
</LayerDefinition>
</MapConfiguration>
$cfg$);
