<?xml version="1.0" encoding="EUC-KR"?>
<PRJHEADER control="1" startpage="Main"/>
