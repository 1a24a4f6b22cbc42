java -jar target\aInstruments.jar %*
