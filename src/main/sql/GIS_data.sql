-- The table that GIS_Database records packets into and plays them back from.
CREATE TABLE IF NOT EXISTS GIS_data (
	ind INT,
	dataset VARBINARY(44),
	stamp BIGINT
);
