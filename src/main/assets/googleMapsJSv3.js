function initMap() {
  var markers = JSON.parse(AndroidFunction.getData());
  var map = new google.maps.Map(document.getElementById('map'));
  var bounds = new google.maps.LatLngBounds();
  var info = new google.maps.InfoWindow();
  markers.forEach(function (m) {
    var position = { lat: m.lat, lng: m.lng };
    var marker = new google.maps.Marker({ position: position, map: map, title: m.title });
    bounds.extend(position);
    marker.addListener('click', function () {
      var content = document.createElement('div');
      content.innerHTML = '<b></b><p></p><button>&#10148;</button>';
      content.querySelector('b').textContent = m.title || '';
      content.querySelector('p').textContent = m.address || '';
      content.querySelector('button').onclick = function () {
        AndroidFunction.openMap(m.address || '', String(m.lat), String(m.lng));
      };
      info.setContent(content);
      info.open(map, marker);
    });
  });
  map.fitBounds(bounds);
  if (markers.length == 1) map.setZoom(15);
}
var script = document.createElement('script');
script.src = 'https://maps.googleapis.com/maps/api/js?callback=initMap&key=' + encodeURIComponent(AndroidFunction.getAPIKey() || '');
document.head.appendChild(script);
