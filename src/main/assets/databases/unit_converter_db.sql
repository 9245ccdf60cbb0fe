-- Source of unit_converter_db.db (SQLiteAssetHelper copies assets/databases/unit_converter_db.db
-- into the app's database folder on first open; schema version 1).
-- Rebuild: python3 -c "import sqlite3;c=sqlite3.connect('unit_converter_db.db');c.executescript(open('unit_converter_db.sql',encoding='utf-8').read());c.commit()"
-- (delete the old .db first).
-- unit_converter_units.tsv (read by app.cache.UnitLoader) lists the same UnitConverterDB rows as
-- tab-separated text; change both together.
--
-- UnitConverterDB: one row per unit.
--   unit_name           short name (symbol), also the name written into expressions
--   unit_full_name      full name
--   type_of_calculation 0 = proportional to the kind's base unit; 1 = zero at 273.15 units above
--                       absolute zero (Celsius); 2 = zero at 459.67 units above absolute zero
--                       (Fahrenheit)
--   standard_unit       size of one unit in the kind's base unit (metre, square metre, cubic metre,
--                       kilogram, second, metre per second, kelvin, pascal, joule, watt, byte)
--   type                the kind; only units of one kind convert into each other
--   length              length of unit_name; searches list shorter names first
-- Const: one row per constant, same columns; const_name is the symbol, value_name the unit of
--   standard_unit (the value in SI units).

PRAGMA user_version = 1;

CREATE TABLE UnitConverterDB (
    id INTEGER PRIMARY KEY,
    unit_name TEXT NOT NULL,
    unit_full_name TEXT,
    type_of_calculation INTEGER NOT NULL DEFAULT 0,
    standard_unit REAL NOT NULL,
    type TEXT NOT NULL,
    length INTEGER NOT NULL
);

CREATE TABLE Const (
    id INTEGER PRIMARY KEY,
    const_name TEXT NOT NULL,
    const_full_name TEXT,
    value_name TEXT,
    type_of_calculation INTEGER NOT NULL DEFAULT 0,
    standard_unit REAL NOT NULL,
    type TEXT,
    length INTEGER NOT NULL
);

INSERT INTO UnitConverterDB (unit_name, unit_full_name, type_of_calculation, standard_unit, type, length) VALUES
    ('m', 'metre', 0, 1, 'length', 1),
    ('km', 'kilometre', 0, 1000, 'length', 2),
    ('cm', 'centimetre', 0, 0.01, 'length', 2),
    ('mm', 'millimetre', 0, 0.001, 'length', 2),
    ('in', 'inch', 0, 0.0254, 'length', 2),
    ('ft', 'foot', 0, 0.3048, 'length', 2),
    ('yd', 'yard', 0, 0.9144, 'length', 2),
    ('mi', 'mile', 0, 1609.344, 'length', 2),
    ('nmi', 'nautical mile', 0, 1852, 'length', 3),

    ('m²', 'square metre', 0, 1, 'area', 2),
    ('km²', 'square kilometre', 0, 1000000, 'area', 3),
    ('cm²', 'square centimetre', 0, 0.0001, 'area', 3),
    ('ha', 'hectare', 0, 10000, 'area', 2),
    ('ac', 'acre', 0, 4046.8564224, 'area', 2),
    ('ft²', 'square foot', 0, 0.09290304, 'area', 3),
    ('mi²', 'square mile', 0, 2589988.110336, 'area', 3),

    ('m³', 'cubic metre', 0, 1, 'volume', 2),
    ('L', 'litre', 0, 0.001, 'volume', 1),
    ('mL', 'millilitre', 0, 0.000001, 'volume', 2),
    ('gal', 'US gallon', 0, 0.003785411784, 'volume', 3),
    ('qt', 'US quart', 0, 0.000946352946, 'volume', 2),
    ('ft³', 'cubic foot', 0, 0.028316846592, 'volume', 3),

    ('kg', 'kilogram', 0, 1, 'mass', 2),
    ('g', 'gram', 0, 0.001, 'mass', 1),
    ('mg', 'milligram', 0, 0.000001, 'mass', 2),
    ('t', 'tonne', 0, 1000, 'mass', 1),
    ('lb', 'pound', 0, 0.45359237, 'mass', 2),
    ('oz', 'ounce', 0, 0.028349523125, 'mass', 2),

    ('s', 'second', 0, 1, 'time', 1),
    ('ms', 'millisecond', 0, 0.001, 'time', 2),
    ('min', 'minute', 0, 60, 'time', 3),
    ('h', 'hour', 0, 3600, 'time', 1),
    ('d', 'day', 0, 86400, 'time', 1),
    ('wk', 'week', 0, 604800, 'time', 2),
    ('yr', 'year (365.25 days)', 0, 31557600, 'time', 2),

    ('m/s', 'metre per second', 0, 1, 'speed', 3),
    ('km/h', 'kilometre per hour', 0, 0.2777777777777778, 'speed', 4),
    ('mph', 'mile per hour', 0, 0.44704, 'speed', 3),
    ('kn', 'knot', 0, 0.5144444444444445, 'speed', 2),
    ('ft/s', 'foot per second', 0, 0.3048, 'speed', 4),

    ('K', 'kelvin', 0, 1, 'temperature', 1),
    ('°C', 'degree Celsius', 1, 1, 'temperature', 2),
    ('°F', 'degree Fahrenheit', 2, 0.5555555555555556, 'temperature', 2),
    ('°R', 'degree Rankine', 0, 0.5555555555555556, 'temperature', 2),

    ('Pa', 'pascal', 0, 1, 'pressure', 2),
    ('kPa', 'kilopascal', 0, 1000, 'pressure', 3),
    ('bar', 'bar', 0, 100000, 'pressure', 3),
    ('atm', 'standard atmosphere', 0, 101325, 'pressure', 3),
    ('psi', 'pound per square inch', 0, 6894.757293168361, 'pressure', 3),
    ('mmHg', 'millimetre of mercury', 0, 133.322387415, 'pressure', 4),

    ('J', 'joule', 0, 1, 'energy', 1),
    ('kJ', 'kilojoule', 0, 1000, 'energy', 2),
    ('cal', 'calorie', 0, 4.184, 'energy', 3),
    ('kcal', 'kilocalorie', 0, 4184, 'energy', 4),
    ('Wh', 'watt hour', 0, 3600, 'energy', 2),
    ('kWh', 'kilowatt hour', 0, 3600000, 'energy', 3),
    ('eV', 'electronvolt', 0, 1.602176634e-19, 'energy', 2),

    ('W', 'watt', 0, 1, 'power', 1),
    ('kW', 'kilowatt', 0, 1000, 'power', 2),
    ('MW', 'megawatt', 0, 1000000, 'power', 2),
    ('hp', 'horsepower', 0, 745.6998715822702, 'power', 2),

    ('B', 'byte', 0, 1, 'data', 1),
    ('bit', 'bit', 0, 0.125, 'data', 3),
    ('kB', 'kilobyte', 0, 1000, 'data', 2),
    ('MB', 'megabyte', 0, 1000000, 'data', 2),
    ('GB', 'gigabyte', 0, 1000000000, 'data', 2),
    ('KiB', 'kibibyte', 0, 1024, 'data', 3),
    ('MiB', 'mebibyte', 0, 1048576, 'data', 3);

INSERT INTO Const (const_name, const_full_name, value_name, type_of_calculation, standard_unit, type, length) VALUES
    ('c', 'speed of light in vacuum', 'm/s', 0, 299792458, 'speed', 1),
    ('g', 'standard gravity', 'm/s²', 0, 9.80665, 'acceleration', 1),
    ('G', 'gravitational constant', 'm³/(kg·s²)', 0, 6.67430e-11, 'gravitation', 1),
    ('h', 'Planck constant', 'J·s', 0, 6.62607015e-34, 'action', 1),
    ('e', 'elementary charge', 'C', 0, 1.602176634e-19, 'charge', 1),
    ('NA', 'Avogadro constant', '1/mol', 0, 6.02214076e23, 'amount', 2),
    ('k', 'Boltzmann constant', 'J/K', 0, 1.380649e-23, 'entropy', 1),
    ('R', 'molar gas constant', 'J/(mol·K)', 0, 8.314462618, 'entropy', 1),
    ('me', 'electron mass', 'kg', 0, 9.1093837015e-31, 'mass', 2),
    ('mp', 'proton mass', 'kg', 0, 1.67262192369e-27, 'mass', 2),
    ('ε0', 'vacuum electric permittivity', 'F/m', 0, 8.8541878128e-12, 'permittivity', 2),
    ('σ', 'Stefan-Boltzmann constant', 'W/(m²·K⁴)', 0, 5.670374419e-8, 'radiation', 1),
    ('atm', 'standard atmosphere', 'Pa', 0, 101325, 'pressure', 3);
